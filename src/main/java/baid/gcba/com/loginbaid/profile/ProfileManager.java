/*
 * Declares an empty public class with no fields or methods.
 */
package baid.gcba.com.loginbaid.profile;

public class ProfileManager {
}
