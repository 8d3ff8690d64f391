/*
 * Sends GET requests through Volley on the application's shared request queue, reached via
 * BaseApplication, and hands the body to a callback. Each method builds a StringRequest that reads
 * the body as UTF-8, turns off Volley's response cache and queues it under a tag. With
 * isRequestCached, earlier requests under that tag are cancelled first. Three methods run the body
 * through WeatherFormatter.decodeResponse. requestWithCallback maps Volley error types to numeric
 * codes for WeatherCallback, while the two text methods report through ResponseCallback.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.utility.DebugLog;

public class AddressRequest {

    public void requestText(String url, String tag, boolean isRequestCached, final ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Decoded before logging and delivery; a null result is passed on as an
                        // empty string, so this path never hands null to onResponse.
                        response = WeatherFormatter.decodeResponse(response);
                        DebugLog.logd("response: " + response);
                        if (callback != null) {
                            callback.onResponse(true, response == null ? "" : response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // The raw VolleyError is passed on as is.
                    callback.onError(true, error);
                }

            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Body bytes are always read as UTF-8, ignoring any charset in the headers;
                    // cache headers are still parsed into the response.
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // Every method except requestTextWithContext applies this same (5000, 0, 0.0F) retry
        // policy.
        stringRequest.setRetryPolicy(
                new com.android.volley.DefaultRetryPolicy(
                5000,
                0,
                0.0F));
        // Responses are not written to Volley's cache, so each call goes to the network.
        stringRequest.setShouldCache(false);
        // Any exception while cancelling or queueing is caught and dropped, and the callback is
        // then never called.
        try{
            // With isRequestCached, the queue is given the tag through cancelAll(tag) before the new
            // request is added under it. That call therefore only sees earlier requests with this
            // tag.
            if (isRequestCached){
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        }catch (Exception ignore){

        }
    }

    public void requestWithCallback(String url, String tag, boolean isRequestCached, WeatherCallback callback, RequestType type){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonString = WeatherFormatter.decodeResponse(response);
                        DebugLog.logd("response: " + jsonString);
                        if (callback != null){
                            callback.onSuccess(type, jsonString, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    // Codes: timeout 408, no connection 201, auth failure 401, server error 100,
                    // other network error 102, parse error 103. In Volley NoConnectionError is a
                    // subclass of NetworkError, so it must be tested before the NetworkError
                    // branch or it would map to 102.
                    if (error instanceof TimeoutError) {
                        callback.onError(type, 408, "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        callback.onError(type, 201, "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        callback.onError(type, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(type, 100, "Network Error");
                    } else if (error instanceof NetworkError){
                        callback.onError(type, 102, "Network Error");
                    } else if (error instanceof ParseError){
                        callback.onError(type, 103, "Network Error");
                    }
                }

            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // A 5000 ms timeout with 0 retries and backoff multiplier 0 gives one attempt; a slow
        // server yields a TimeoutError after about five seconds, reported as 408.
        stringRequest.setRetryPolicy(
                new com.android.volley.DefaultRetryPolicy(
                        5000,
                        0,
                        0.0F));
        stringRequest.setShouldCache(false);
        try{
            if (isRequestCached){
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e){

        }
    }

    /**
     * Same as the overload above, except callbackTag is returned as the tag in onSuccess.
     */
    public void requestWithCallback(String url, String tag, boolean isRequestCached, WeatherCallback callback, RequestType type, String callbackTag){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.logd("response: " + WeatherFormatter.decodeResponse(response));
                        if (callback != null){
                            // callbackTag comes back unchanged as the tag of onSuccess, while
                            // onError carries no tag.
                            callback.onSuccess(type,  WeatherFormatter.decodeResponse(response), callbackTag);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    if (error instanceof TimeoutError) {
                        callback.onError(type, 408, "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        callback.onError(type, 201, "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        callback.onError(type, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(type, 100, "Network Error");
                    } else if (error instanceof NetworkError){
                        callback.onError(type, 102, "Network Error");
                    } else if (error instanceof ParseError){
                        callback.onError(type, 103, "Network Error");
                    }
                }

            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        stringRequest.setRetryPolicy(
                new com.android.volley.DefaultRetryPolicy(
                        5000,
                        0,
                        0.0F));
        stringRequest.setShouldCache(false);
        try{
            if (isRequestCached){
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e){

        }

    }

    /**
     * Unlike the other methods, this one passes the raw body on without decoding and sets no
     * retry policy. It reports errors through onResponse(false, error text), not onError.
     */
    public void requestTextWithContext(Context context, String url, String tag, boolean isRequestCached, final ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            // The body goes out exactly as parsed, without decodeResponse.
                            callback.onResponse(true, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // String.valueOf gives the error's toString text; success and failure share
                    // onResponse and are told apart by the first argument.
                    callback.onResponse(false, String.valueOf(error));
                }
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // With no setRetryPolicy call, Volley's default retry policy applies to this request.
        stringRequest.setShouldCache(false);
        try{
            if (isRequestCached){
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e){

        }

    }
}
