/*
 * Pairs an id with a display name, read and written under the JSON keys id and name. toString
 * shows only the name, and equals and hashCode both compare key and value, treating null as equal
 * only to null.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeyValuePair {
    @Expose
    @SerializedName("id")
    public String key;
    @Expose
    @SerializedName("name")
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns null when value is null.
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair item = (KeyValuePair) obj;
        boolean sameKey;
        // Null-aware comparison: two null keys count as equal, and a null key never equals a
        // non-null one.
        if (key != null) {
            sameKey = key.equals(item.key);
        } else {
            sameKey = item.key == null;
        }
        if (value != null) {
            return sameKey & value.equals(item.value);
        }
        return sameKey & item.value == null;
    }

    /**
     * Built from the same key and value as equals, so equal pairs share a hash code.
     */
    @Override
    public int hashCode() {
        return 31 * (key != null ? key.hashCode() : 0) + (value != null ? value.hashCode() : 0);
    }
}
