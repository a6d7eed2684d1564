/*
 * Stand-in for the Yelp client library's factory, which no registry here serves. It builds a
 * YelpAPI on Retrofit 2 against the search server at the address that the system property
 * yelp.api.url gives (the stand-in server in stubs/, on this machine). The credentials are taken
 * and not checked: sign-in is not rebuilt.
 */
package com.yelp.clientlib.connection;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class YelpAPIFactory {
    public static final String URL_PROPERTY = "yelp.api.url";

    public YelpAPIFactory(String consumerKey, String consumerSecret, String token, String tokenSecret) {
    }

    public YelpAPI createAPI() {
        // A reply that is not a success becomes an IOException from Call.execute().
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Search failed: HTTP " + response.code());
            }
            return response;
        }).build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(URL_PROPERTY, "http://localhost:8080/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()))
                .build()
                .create(YelpAPI.class);
    }
}
