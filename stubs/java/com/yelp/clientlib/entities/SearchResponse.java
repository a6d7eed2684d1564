/* Stand-in for the Yelp client library's search reply, read from the search server's JSON. */
package com.yelp.clientlib.entities;

import java.util.ArrayList;

public class SearchResponse {
    private ArrayList<Business> businesses;

    public ArrayList<Business> businesses() {
        return businesses;
    }
}
