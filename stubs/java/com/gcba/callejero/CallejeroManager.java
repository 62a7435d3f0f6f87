// Stand-in for the callejero (street search) library's CallejeroManager: opens
// CallejeroSearchActivity and standardises what was typed there.
package com.gcba.callejero;

import android.app.Activity;
import android.content.Intent;

import com.gcba.callejero.model.StandardizedAddress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CallejeroManager {
    private static final Pattern STREET_NUMBER = Pattern.compile("(.+?) (\\d{1,9})");
    private static final Pattern INTERSECTION = Pattern.compile("(.+?) [yY] (.+)");
    private static final CallejeroManager INSTANCE = new CallejeroManager();

    private int requestCode;
    private boolean showLabel;
    private SelectionCallback callback;

    private CallejeroManager() {
    }

    public static CallejeroManager getInstance() {
        return INSTANCE;
    }

    /** The activity's onActivityResult must pass its results on to onActivityResult. */
    public void startSearch(Activity activity, CallejeroOptions options, int requestCode, SelectionCallback callback) {
        this.requestCode = requestCode;
        this.showLabel = options.showLabel;
        this.callback = callback;
        activity.startActivityForResult(new Intent(activity, CallejeroSearchActivity.class)
                .putExtra(CallejeroSearchActivity.EXTRA_ONLY_FROM_CABA, options.showOnlyFromCaba), requestCode);
    }

    /** Results for other request codes are ignored; each search is answered once. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null || requestCode != this.requestCode) {
            return;
        }
        SelectionCallback selection = callback;
        callback = null;
        String text = data == null ? null : data.getStringExtra(CallejeroSearchActivity.EXTRA_QUERY);
        if (resultCode != Activity.RESULT_OK || text == null || text.trim().isEmpty()) {
            selection.onCancel();
            return;
        }
        text = text.trim().replaceAll("\\s+", " ");
        Matcher number = STREET_NUMBER.matcher(text);
        Matcher corner = INTERSECTION.matcher(text);
        if (number.matches()) {
            selection.onAddressSelection(new StandardizedAddress(StandardizedAddress.TYPE_STREET_NUMBER,
                    number.group(1), Integer.parseInt(number.group(2)), null, text));
        } else if (corner.matches()) {
            selection.onAddressSelection(new StandardizedAddress(StandardizedAddress.TYPE_INTERSECTION,
                    corner.group(1), 0, corner.group(2), text));
        } else if (showLabel) {
            selection.onSelectionLabel(text);
        } else {
            selection.onAddressSelection(new StandardizedAddress(StandardizedAddress.TYPE_OTHER, null, 0, null, text));
        }
    }
}
