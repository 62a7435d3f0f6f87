package baid.gcba.com.loginbaid;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes activity results to the callbacks registered for their request codes.
 */
public class CallbackManagerImpl implements CallbackManager {

    /**
     * Handles the result of one request code.
     */
    public interface Callback {
        /**
         * @return whether the result was handled.
         */
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * The screens the SDK starts for a result, each with its own request code.
     */
    public enum RequestCodeOffset {
        Login,
        Profile;

        /**
         * 0xBA1D (47645) plus the ordinal: within the 16 bits FragmentActivity allows, and clear
         * of the codes the screens use themselves (0, 1000, 1003, 1004, Facebook's 64206).
         */
        private static final int BASE = 0xBA1D;

        public int toRequestCode() {
            return BASE + ordinal();
        }
    }

    /**
     * Shared by every instance: the fallback for codes that an instance has no callback for.
     */
    private static final Map<Integer, Callback> staticCallbacks = new HashMap<>();

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    /**
     * Replaces any callback this instance had for the code.
     */
    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Replaces any static callback for the code.
     */
    public static synchronized void registerStaticCallback(int requestCode, Callback callback) {
        staticCallbacks.put(requestCode, callback);
    }

    private static synchronized Callback getStaticCallback(int requestCode) {
        return staticCallbacks.get(requestCode);
    }

    /**
     * Gives the result to this instance's callback for the code or, when there is none, to the
     * static one. Returns false when neither exists.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            callback = getStaticCallback(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
