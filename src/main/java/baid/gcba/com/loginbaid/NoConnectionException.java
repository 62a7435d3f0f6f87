/*
 * Checked exception, optionally carrying a message, that callers must catch or declare.
 */
package baid.gcba.com.loginbaid;

public class NoConnectionException extends Exception {
    private static final long serialVersionUID = -5059274241411209996L;

    public NoConnectionException() {
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
