/* Stand-in for the Yelp client library's coordinate entity. */
package com.yelp.clientlib.entities;

public class Coordinate {
    private Double latitude;
    private Double longitude;

    public Double latitude() {
        return latitude;
    }

    public Double longitude() {
        return longitude;
    }
}
