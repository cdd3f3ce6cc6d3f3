/*
 * Looks up the device's IP location by sending one GET to every configured URL at once and keeping
 * whichever answers first. The URL list comes from UrlDataLoader when its data is present, and
 * from built-in defaults otherwise. The requests share static state: the first successful response
 * ends the job through the stored listener, and each failed URL is removed from the list, with
 * failure reported once the list is empty.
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

public class IPLocationLoader {
    private static OnFinishListener onFinishListener;
    private static ArrayList<String> ipLocationSources;
    /**
     * Set on finish or failure and cleared by load. Responses check it, so only the first
     * successful one updates the location and notifies the listener.
     */
    private static boolean isLoadFinished;


    public static ArrayList<String> getDefaultCheckIpUrls() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add("http://ip-info.example:8080/home/GetInfo");
        strings.add("http://pro.ip-api.com/json/?key=YOUR_IP_API_KEY");
        strings.add("https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY");
        return strings;
    }

    public static void load(final Context context, OnFinishListener callback) {

        if (UrlDataLoader.urlData != null)
            ipLocationSources = UrlDataLoader.urlData.getCheckNetUrls();
        else
            ipLocationSources = getDefaultCheckIpUrls();

        isLoadFinished = false;
        onFinishListener = callback;

        // With no URLs to try, the job is reported as finished rather than failed, and the
        // listener is called synchronously.
        if (ipLocationSources == null || ipLocationSources.size() == 0) {
            onLoadFinished();
            return;
        }

        for (String url : ipLocationSources)
            loadIPLocation(context, url);
    }

    private static void loadIPLocation(final Context context, final String url) {
        // Each URL gets its own queue, which the finish listener stops once its single request
        // completes.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only text starting with a brace is handed to Gson; anything else is
                        // skipped.
                        if (!isLoadFinished && response != null && !response.isEmpty() && response.startsWith("{")) {
                            Gson gson = new Gson();
                            try {
                                IPLocationData data = gson.fromJson(response, IPLocationData.class);
                                Log.e("LOCATION", "Location loaded from : " + url);
                                IPLocationHelper.update(context, data);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Any successful HTTP response ends the job, even one that was not JSON or
                        // failed to parse; in that case the stored location is left as it was.
                        if (!isLoadFinished) onLoadFinished();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // Removing the URL shrinks the shared list, so a count of zero below means every
                // URL in this load has failed. A URL that succeeded is never removed, so its
                // success keeps the failure callback from firing.
                ipLocationSources.remove(url);

                if (ipLocationSources.size() == 0)
                    onLoadFailed();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Configs.getInstance().getCheckNetworkTimeout(),
                Configs.getInstance().getCheckNetworkRetryCount(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    private static void onLoadFinished() {
        isLoadFinished = true;

        if (onFinishListener != null)
            onFinishListener.onJobFinished();
    }

    private static void onLoadFailed() {
        isLoadFinished = true;

        if (onFinishListener != null)
            onFinishListener.onJobFailed();
    }
}
