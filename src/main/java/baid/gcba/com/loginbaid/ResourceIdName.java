package baid.gcba.com.loginbaid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server resource made of an id and a display name, such as a document type or a nationality.
 * Subclasses that are read back from a Parcel declare their own CREATOR.
 */
public class ResourceIdName extends KeyValuePair implements Parcelable {

    public ResourceIdName(String key, String value) {
        super(key, value);
    }

    /**
     * Reads key then value, the order writeToParcel writes them. Java evaluates the arguments
     * left to right.
     */
    protected ResourceIdName(Parcel in) {
        super(in.readString(), in.readString());
    }

    public String getId() {
        return key;
    }

    public String getName() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
