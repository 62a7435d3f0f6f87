package baid.gcba.com.loginbaid;

/**
 * Exception to tell us that the HTTP response is not well formed for this webservice.
 */
public class HttpParseException extends Exception {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after the class is recompiled.
     */
    private static final long serialVersionUID = -5059274241411209996L;

    public HttpParseException() {
    }

    public HttpParseException(String message) {
        super(message);
    }

    /**
     * Wraps the lower-level parse failure so its stack trace is kept.
     */
    public HttpParseException(Throwable cause) {
        super(cause);
    }

    public HttpParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
