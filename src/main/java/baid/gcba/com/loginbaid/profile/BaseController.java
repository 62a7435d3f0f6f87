package baid.gcba.com.loginbaid.profile;

import android.content.Context;

/**
 * Base for controllers that drive one view element.
 *
 * @param <T> the type of the element controlled.
 */
public abstract class BaseController<T> {

    private final Context context;
    private T element;

    public BaseController(Context context) {
        this.context = context;
    }

    /**
     * Keeps the element, then lets the subclass set it up.
     */
    public void attachElement(T element) {
        this.element = element;
        onElementAttached(element);
    }

    protected abstract void onElementAttached(T element);

    /**
     * Null until attachElement is called.
     */
    public T getElement() {
        return element;
    }

    public Context getContext() {
        return context;
    }
}
