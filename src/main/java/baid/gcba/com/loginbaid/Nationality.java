/*
 * Nationality key and value held by ResourceIdName, restorable from a Parcel.
 */
package baid.gcba.com.loginbaid;

import android.os.Parcel;
import android.os.Parcelable;

public class Nationality extends ResourceIdName {
    /**
     * Android finds this static CREATOR by name to unparcel the type; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Nationality> CREATOR = new Parcelable.Creator<Nationality>() {
        @Override
        public Nationality createFromParcel(Parcel in) {
            return new Nationality(in);
        }

        @Override
        public Nationality[] newArray(int size) {
            return new Nationality[size];
        }
    };

    public Nationality(String key, String value) {
        super(key, value);
    }

    protected Nationality(Parcel in) {
        super(in);
    }
}
