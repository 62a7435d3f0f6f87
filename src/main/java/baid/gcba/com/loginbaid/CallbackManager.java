/*
 * Activity-result handler; the nested Factory returns a CallbackManagerImpl as the only way this
 * interface creates instances.
 */
package baid.gcba.com.loginbaid;

import android.content.Intent;

/**
 * Interface that defines the Manager behaviour
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
