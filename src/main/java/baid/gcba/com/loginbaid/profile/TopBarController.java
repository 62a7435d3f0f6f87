/*
 * Binds a TopBarView to a context, setting the title and handling the left image button. By
 * default, clicking that button triggers the hosting activity's Back behaviour;
 * setOnClickImageListener replaces that handler.
 */
package baid.gcba.com.loginbaid.profile;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TopBarController extends BaseController<TopBarView> {

    public TopBarController(Context context, TopBarView element) {
        super(context);
        // The element is handed to the base controller, which getElement reads in the methods
        // below.
        attachElement(element);
    }

    @Override
    protected void onElementAttached(TopBarView element) {
        initDefaultListeners();
    }

    public void setTittle(String title) {
        getElement().getTittle().setText(title);
    }

    private void initDefaultListeners() {
        getElement().getImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null)
                    ((Activity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * Overwrites the default Back handler installed in initDefaultListeners.
     */
    public void setOnClickImageListener(View.OnClickListener onClick) {
        getElement().getImageButton().setOnClickListener(onClick);
    }
}
