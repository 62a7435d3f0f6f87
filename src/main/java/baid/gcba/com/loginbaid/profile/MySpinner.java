/*
 * Spinner whose item-selected listener also fires when code re-selects the current position.
 * AdapterView notifies only when the selection changes, so both setSelection overloads call the
 * listener directly when the position stays the same. For example, with item 2 selected,
 * setSelection(2) still reaches onItemSelected, while setSelection(3) goes through the normal
 * notification.
 */
package baid.gcba.com.loginbaid.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MySpinner extends Spinner {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Must be read before calling super, which would update the selected position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            // Requires a listener to be set before code re-selects the current position.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

}
