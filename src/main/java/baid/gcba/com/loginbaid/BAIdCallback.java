/*
 * Outcome listener with one method per result: success with data, cancellation, error, or password
 * change.
 */
package baid.gcba.com.loginbaid;

public interface BAIdCallback<RESULT>{
    void onSuccess(RESULT data);
    void onCancel();
    void onError(BAIdException e);
    void onChangePass();
}
