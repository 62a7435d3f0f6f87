/*
 * Document type identified by a key and a value, stored through ResourceIdName.
 */
package baid.gcba.com.loginbaid;

public class DocumentType extends ResourceIdName {
    public DocumentType(String key, String value) {
        super(key, value);
    }
}
