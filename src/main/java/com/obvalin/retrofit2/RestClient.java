/*
 * Builds Retrofit instances, caches them in static fields and hands out API service proxies from
 * them. Three instances use Config's server URL and one uses Config's external server. Each
 * instance is paired with one of three OkHttp client setups: a standard client with 40-second
 * timeouts, one that also caps concurrent requests at two, and one for location calls that keeps
 * OkHttp's default timeouts. In release builds each instance is built once and reused. Otherwise
 * each instance is rebuilt on every request, re-reading the base URL and the logging level from
 * Config.
 */
package com.obvalin.retrofit2;

import android.content.Context;

import com.obvalin.appdata.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * it is use for api calling
 */

public class RestClient {

    /**
     * Shared by getApiInterface and getRetrofitBuilder, so a call to either one replaces the
     * instance the other returns.
     */
    public static Retrofit retrofit = null;
    public static Retrofit businessRetrofit = null;
    public static Retrofit retrofitForLocation = null;
    public static Retrofit myService=null;


    static Integer BKS_KEYSTORE_RAW_FILE_ID = 0;
    static Integer SSL_KEY_PASSWORD_STRING_ID = 0;


    public static ApiInterface getApiInterface(Context context) {

        // Outside release builds this condition is always true, so each call builds a new Retrofit
        // and OkHttp client. If building throws, the exception is printed and the field keeps its
        // previous value.
        if (retrofit == null || !Config.isRelease()) {

            try {
                retrofit = new Retrofit.Builder().baseUrl(Config.getServerUrl(context))
                        .addConverterFactory(GsonConverterFactory.create()).client(httpClient()
                                .build()).build();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // create returns a new service proxy on each call; what is shared is the Retrofit instance
        // and its client.
        return retrofit.create(ApiInterface.class);
    }

    public static BusinessApiInterface getBusinessApiInterface(Context context) {

        // Unlike the other getters, this one does not catch a failure while building, so the
        // exception reaches the caller.
        if (businessRetrofit == null || !Config.isRelease()) {

            businessRetrofit = new Retrofit.Builder().baseUrl(Config.getExternalServer(context))
                    .addConverterFactory(GsonConverterFactory.create()).
                            client(httpClient().build())
                    .build();
        }

        return businessRetrofit.create(BusinessApiInterface.class);
    }


    public static ApiInterface getMyApiService(Context context) {

        // Uses the dispatcher-limited client, so calls made through this service's client never
        // run more than two at a time.
        if (myService == null || !Config.isRelease()) {

            try {
                myService = new Retrofit.Builder().baseUrl(Config.getServerUrl(context))
                        .addConverterFactory(GsonConverterFactory.create()).client
                                (httpClientDispatcher().build()).build();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return myService.create(ApiInterface.class);
    }

    public static ApiInterface getApiInterfaceForLocationUpdate(Context context) {

        // The location client sets no timeouts, so OkHttp's defaults apply to these calls.
        if (retrofitForLocation == null || !Config.isRelease()) {

            try {
                retrofitForLocation = new Retrofit.Builder().baseUrl(Config.getServerUrl(context))
                        .addConverterFactory(GsonConverterFactory.create()).client
                                (httpClientForLocation().build()).build();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return retrofitForLocation.create(ApiInterface.class);
    }

    //get Retrofit instance
    public static Retrofit getRetrofitBuilder(Context context) {

        // Returns the shared retrofit itself, for callers that create their own service
        // interfaces, and follows the same rebuild rule as getApiInterface.
        if (retrofit == null || !Config.isRelease()) {

            retrofit = new Retrofit.Builder().
                    baseUrl(Config.getServerUrl(context)).
                    addConverterFactory(GsonConverterFactory.create()).
                    client(httpClient().build()).
                    build();

        }
        return retrofit;
    }


    //HttpClient declaration
    private static OkHttpClient.Builder httpClient() {

        /**
         * it is use for display api request and response
         */
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Outside release builds, BODY logs headers and full bodies of every request and response.
        logging.setLevel(Config.isRelease() ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        /**
         * adding Interceptor in httpClient builder
         */
        httpClient.addInterceptor(logging);


        // A read, write or connect step that exceeds 40 seconds fails with SocketTimeoutException,
        // which ResponseResolver maps to NETWORK_ERROR.
        httpClient.readTimeout(40L, TimeUnit.SECONDS);
        httpClient.writeTimeout(40L, TimeUnit.SECONDS);
        httpClient.connectTimeout(40L, TimeUnit.SECONDS);

        return httpClient;
    }

    //HttpClient declaration
    private static OkHttpClient.Builder httpClientDispatcher() {

        /**
         * it is use for display api request and response
         */
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(Config.isRelease() ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        Dispatcher dispatcher = new Dispatcher();
        // Async calls beyond two at once wait in this dispatcher's queue, in place of OkHttp's
        // default limit of 64.
        dispatcher.setMaxRequests(2);

        httpClient.dispatcher(dispatcher);
        /**
         * adding Interceptor in httpClient builder
         */
        httpClient.addInterceptor(logging);


        httpClient.readTimeout(40L, TimeUnit.SECONDS);
        httpClient.writeTimeout(40L, TimeUnit.SECONDS);
        httpClient.connectTimeout(40L, TimeUnit.SECONDS);


        return httpClient;
    }

    //HttpClient declaration for location call
    private static OkHttpClient.Builder httpClientForLocation() {


        /**
         * it is use for display api request and response
         */
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(Config.isRelease() ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();


        /**
         * adding Interceptor in httpClient builder
         */
        httpClient.addInterceptor(logging);

        return httpClient;
    }
}
