/*
 * Stand-in for the Yelp client library's search interface: a Retrofit 2 service that sends the
 * location and each parameter (term, limit) to the search server as query parameters.
 */
package com.yelp.clientlib.connection;

import com.yelp.clientlib.entities.SearchResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface YelpAPI {
    @GET("v2/search")
    Call<SearchResponse> search(@Query("location") String location, @QueryMap Map<String, String> params);
}
