package baid.gcba.com.loginbaid.utils;

public class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * True when the text is not empty and made only of the digits 0 to 9, e.g. "011" but not
     * "", "-1", "1 2" or "1.5". Null gives false.
     */
    public static boolean isNumber(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
