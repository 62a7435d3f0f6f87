// Stand-in for the callejero (street search) library's SelectionCallback: outcome of a search.
package com.gcba.callejero;

import com.gcba.callejero.model.StandardizedAddress;

public interface SelectionCallback {
    void onAddressSelection(StandardizedAddress address);

    void onSelectionLabel(String label);

    void onCancel();

    void onSelectedPin();
}
