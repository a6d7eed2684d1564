/* Stand-in for the Yelp client library's category entity. */
package com.yelp.clientlib.entities;

public class Category {
    private String name;

    public String name() {
        return name;
    }
}
