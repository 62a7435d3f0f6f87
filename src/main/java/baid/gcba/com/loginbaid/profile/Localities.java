/*
 * Gson-mapped locality with its own id, its region's id and a display name.
 */
package baid.gcba.com.loginbaid.profile;

import com.google.gson.annotations.Expose;

public class Localities {

    @Expose
    public int id;
    @Expose
    public int id_region;
    @Expose
    public String name;

    public Localities(int id, int id_region, String name) {
        this.id = id;
        this.id_region = id_region;
        this.name = name;
    }

    /**
     * List widgets that render items with toString, such as ArrayAdapter, show the name.
     */
    @Override
    public String toString() {
        return name;
    }

}
