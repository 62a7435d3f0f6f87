// Stand-in for the callejero (street search) library's CallejeroOptions: how the search behaves.
package com.gcba.callejero;

public class CallejeroOptions {
    boolean showOnlyFromCaba;
    boolean showLabel;

    /** The stand-in has no map, so a pin is never offered whatever this says. */
    public void setShowPin(boolean showPin) {
    }

    /** Limits the search to the city of Buenos Aires; the search screen says so. */
    public void setShowOnlyFromCaba(boolean showOnlyFromCaba) {
        this.showOnlyFromCaba = showOnlyFromCaba;
    }

    /** Text that is not an address is handed back as a label instead of an address. */
    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }
}
