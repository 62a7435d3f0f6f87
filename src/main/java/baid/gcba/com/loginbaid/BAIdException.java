package baid.gcba.com.loginbaid;

/**
 * Single Sign On exception.
 */
public class BAIdException extends RuntimeException {

    /**
     * Creates an exception with the given message
     * @param message Exception's message
     */
    public BAIdException(String message) { super(message); }
}
