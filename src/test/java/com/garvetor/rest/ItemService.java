/*
 * Retrofit interface for the rest tests: it fetches one item or an array of items, and POSTs an
 * Item body through the configured converter.
 */
package com.garvetor.rest;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * The service that the tests of com.garvetor.rest call through a RestAdapter.
 */
public interface ItemService {

    class Item {
        public String name;
        public int count;
    }

    @GET("/items")
    Item get();

    @GET("/items")
    Item[] list();

    @POST("/items")
    Item post(@Body Item item);
}
