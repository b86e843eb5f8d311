/*
 * The Application subclass records its context and instance in onCreate, so static users such as
 * Log.showToast need onCreate to have run first. serverCon builds a new Retrofit client with a
 * Simple XML converter on every call; the base URL ends in "/", which Retrofit needs in order to
 * append ApiService's relative paths.
 */
package com.ixnovik.ems._Retrofit;

import android.app.Application;
import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class DTCEms extends Application {
    public static Context APP_CONTEXT; //getApplicationContext
    public static String URL = "https://www.company.example/app_web/app_new/";
    private static DTCEms mInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        APP_CONTEXT = getApplicationContext();

        // initialize the singleton
        mInstance = this;
    }

    private static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();

    }

    public static ApiService serverCon() {
        return getRetrofit().create(ApiService.class);
    }

    public static synchronized DTCEms getInstance() {
        return mInstance;
    }
}
