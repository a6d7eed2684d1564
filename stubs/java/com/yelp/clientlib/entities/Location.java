/* Stand-in for the Yelp client library's location entity; coordinate() is null when unknown. */
package com.yelp.clientlib.entities;

import java.util.ArrayList;

public class Location {
    private ArrayList<String> displayAddress;
    private Coordinate coordinate;

    public ArrayList<String> displayAddress() {
        return displayAddress;
    }

    public Coordinate coordinate() {
        return coordinate;
    }
}
