/* Stand-in for the Yelp client library's business entity; a field the server leaves out is null. */
package com.yelp.clientlib.entities;

import java.util.ArrayList;

/**
 * Gson fills these fields from the reply's underscored JSON keys, such as imageUrl from image_url.
 */
public class Business {
    private String name;
    private String imageUrl;
    private String mobileUrl;
    private String ratingImgUrlLarge;
    private int reviewCount;
    private ArrayList<Category> categories;
    private Location location;

    public String name() {
        return name;
    }

    public String imageUrl() {
        return imageUrl;
    }

    public String mobileUrl() {
        return mobileUrl;
    }

    public String ratingImgUrlLarge() {
        return ratingImgUrlLarge;
    }

    public int reviewCount() {
        return reviewCount;
    }

    public ArrayList<Category> categories() {
        return categories;
    }

    public Location location() {
        return location;
    }
}
