/*
 * Lazily builds one process-wide Retrofit instance. Its base URL comes from the quran.backend.url
 * system property, with a fallback default, and its JSON conversion uses a lenient Gson.
 */
package com.peltenex.quran.networkapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static volatile Retrofit retrofit = null;


    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    private ApiClient() {

    }

    public static Retrofit getRetrofit(){

        // This is double-checked locking. The volatile field lets a thread that skips the lock see
        // a fully built instance, and the inner null check stops two racing threads from each
        // building one.
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(System.getProperty("quran.backend.url", "https://backend.example/"))
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();
                }
            }
        }
        return retrofit;
    }
}
