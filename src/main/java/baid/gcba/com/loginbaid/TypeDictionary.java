/*
 * Holds a list of KeyValuePair entries, marked @Expose for Gson mapping.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.annotations.Expose;

import java.util.List;

class TypeDictionary {

    @Expose
    public List<KeyValuePair> types;
}
