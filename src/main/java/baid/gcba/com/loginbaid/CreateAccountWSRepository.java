/*
 * Empty class with no fields or methods.
 */
package baid.gcba.com.loginbaid;

public class CreateAccountWSRepository {

}
