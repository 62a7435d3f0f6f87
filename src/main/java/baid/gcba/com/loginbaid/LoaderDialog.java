/*
 * Shares one spinner ProgressDialog per Context through a lazily created singleton; the dialog
 * lives in a static field and is rebuilt when a different Context asks for it.
 */
package baid.gcba.com.loginbaid;

import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

public class LoaderDialog {

    private static ProgressDialog dialog;
    private static WeakReference<Context> lastContext;

    public ProgressDialog getLoader(Context context, String msg) {
        if (dialog != null && lastContext != null) {
            Context savedContext = lastContext.get();
            // A dialog belongs to the Context that built it, so a collected or different Context
            // forces a new one.
            if (savedContext == null || savedContext != context) {
                dialog = null;
            }
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            lastContext = new WeakReference<>(context);
        }
        // A null message keeps the earlier one.
        if (msg != null) {
            dialog.setMessage(msg);
        }
        return dialog;
    }

    // singleton stuff
    private static LoaderDialog instance;

    public static LoaderDialog getInstance() {
        if (instance == null) {
            instance = new LoaderDialog();
        }
        return instance;
    }

    private LoaderDialog() {
    }
}
