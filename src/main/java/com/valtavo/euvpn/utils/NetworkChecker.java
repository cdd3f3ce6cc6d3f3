/*
 * Looks up the device's public IP and location by sending a GET to every configured source at
 * once, or to the built-in defaults when UrlDataLoader has no data. The first response that looks
 * like a JSON object is parsed into ipData. The first successful response of any kind, even one
 * that does not look like JSON, reports onJobFinished. A failed source is removed from the list,
 * and onJobFailed fires once the list is empty. Only one load should run at a time, because the
 * listener, the done flag and the source list are shared static state.
 */
package com.valtavo.euvpn.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valtavo.euvpn.data.models.IPLocationData;
import com.valtavo.euvpn.interfaces.OnFinishListener;

import java.util.ArrayList;

public class NetworkChecker {

    /**
     * Blocks further parsing and completion callbacks after the first success; it is reset at the
     * start of each load.
     */
    private static boolean isLoadFinished;
    private static ArrayList<String> ipLocationSources;
    public static IPLocationData ipData;
    private static OnFinishListener onFinishListener;

    public static ArrayList<String> getDefaultCheckIpUrls() {
        ArrayList<String> defaultSources = new ArrayList<>();
        defaultSources.add("http://ipinfo.example:8080/home/GetInfo");
        defaultSources.add("http://pro.ip-api.com/json/?key=YOUR_IP_API_KEY");
        defaultSources.add("https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY");
        return defaultSources;
    }

    /**
     * With no sources at all the load counts as finished, not failed, and the listener is called
     * at once.
     */
    public static void load(Context context, OnFinishListener onJobFinishedListener) {

        if (UrlDataLoader.urlData != null) {
            ipLocationSources = UrlDataLoader.urlData.getCheckNetUrls();
        } else {
            ipLocationSources = getDefaultCheckIpUrls();
        }

        isLoadFinished = false;
        onFinishListener = onJobFinishedListener;

        if (ipLocationSources == null || ipLocationSources.size() == 0) {
            onLoadFinished();
            return;
        }

        for (String url : ipLocationSources) {
            loadIPLocation(context, url);
        }
    }

    private static void loadIPLocation(Context context, String url) {
        // Each request gets its own queue, and the queue is stopped as soon as that request
        // finishes.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(request -> queue.stop());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        // ipData is replaced only when the body starts with "{"; if parsing
                        // throws, the previous ipData stays.
                        if (!isLoadFinished && jsonString != null && !jsonString.isEmpty() && jsonString.startsWith("{")) {
                            try {
                                ipData = new Gson().fromJson(jsonString, IPLocationData.class);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            Log.e("Tester", "Check network loaded from : " + url);

                        }

                        if (!NetworkChecker.isLoadFinished)
                            onLoadFinished();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // Failures shrink the shared source list; e.g. with 3 sources and 3 errors, the
                // third removal empties it and triggers onLoadFailed.
                NetworkChecker.ipLocationSources.remove(url);
                if (ipLocationSources.size() == 0)
                    onLoadFailed();
            }
        });

        //timeOut
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Configs.getInstance().getCheckNetworkTimeout(),
                Configs.getInstance().getCheckNetworkRetryCount(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    private static void onLoadFinished() {
        NetworkChecker.isLoadFinished = true;
        if (onFinishListener != null)
            onFinishListener.onJobFinished();
    }

    private static void onLoadFailed() {
        NetworkChecker.isLoadFinished = true;
        if (onFinishListener != null)
            onFinishListener.onJobFailed();
    }
}
