package baid.gcba.com.loginbaid.profile;

import com.google.gson.annotations.Expose;

/**
 * A province as listed in the regions asset; Localities point to it through id_region.
 */
public class Region {

    @Expose
    public int id;
    @Expose
    public String name;

    public Region(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * ArrayAdapter displays toString(), so lists of these show the name.
     */
    @Override
    public String toString() {
        return name;
    }

}
