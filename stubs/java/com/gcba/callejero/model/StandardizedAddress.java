// Stand-in for the callejero (street search) library's StandardizedAddress: an address in
// standard form; for TYPE_OTHER only the name is set.
package com.gcba.callejero.model;

public class StandardizedAddress {
    public static final String TYPE_STREET_NUMBER = "calle_altura";
    public static final String TYPE_INTERSECTION = "calle_y_calle";
    public static final String TYPE_OTHER = "otro";

    private final String type;
    private final String streetName;
    private final int number;
    private final String streetCornerName;
    private final String name;

    public StandardizedAddress(String type, String streetName, int number, String streetCornerName, String name) {
        this.type = type;
        this.streetName = streetName;
        this.number = number;
        this.streetCornerName = streetCornerName;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getStreetName() {
        return streetName;
    }

    public int getNumber() {
        return number;
    }

    public String getStreetCornerName() {
        return streetCornerName;
    }

    public String getName() {
        return name;
    }
}
