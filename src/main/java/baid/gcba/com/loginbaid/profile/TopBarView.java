/*
 * Compound horizontal bar that inflates the top_bar layout into itself on a white background and
 * keeps references to the title, the left image area and an optional text action button.
 * Controllers reach these children through the getters, and the action button becomes visible the
 * first time its text is set.
 */
package baid.gcba.com.loginbaid.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import baid.gcba.com.loginbaid.R;

public class TopBarView extends LinearLayout {

    private LinearLayout imageButton;
    private TextView tittle;
    private TextView actionButton;

    public TopBarView(Context context) {
        // Delegates with no attributes, so code-created bars get the same inflation as bars
        // declared in XML.
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // The layout is inflated into this view before the lookups below, which would otherwise
        // find no children.
        inflate(getContext(), R.layout.top_bar, this);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        tittle = findViewById(R.id.tittle_top_bar);
        imageButton = findViewById(R.id.image_top_bar);
        actionButton = findViewById(R.id.action_button_top_bar);
    }

    public TextView getTittle() {
        return tittle;
    }

    public LinearLayout getImageButton() {
        return imageButton;
    }

    public TextView getActionButton() {
        return actionButton;
    }

    public void setTextActionButton(CharSequence text) {
        // The action button is shown on demand, so a bar whose action text is never set never
        // shows it.
        if(actionButton.getVisibility() != View.VISIBLE) {
            actionButton.setVisibility(View.VISIBLE);
        }
        actionButton.setText(text);
    }

    /**
     * Expects a color resource ID, which is resolved through the view's resources, not a raw ARGB
     * value.
     */
    public void setTextActionButton(CharSequence text, int color) {
        setTextActionButton(text);
        actionButton.setTextColor(getResources().getColor(color));
    }

    /**
     * Wraps the listener in a view click listener, replacing any click handler set on the action
     * button earlier.
     */
    public void setOnClickActionButton(final ActionButtonListener actionButtonListener) {
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionButtonListener.onClickActionButton();
            }
        });
    }

    public interface ActionButtonListener {
        void onClickActionButton();
    }
}
