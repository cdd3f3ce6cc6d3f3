/*
 * Fetches a JSON URL list by trying each source address from Configs in turn, one GET at a time.
 * The first body that Gson parses into a non-null UrlData goes into the shared static field. A
 * request error, a timeout or an unparseable body moves on to the next source by recursing on the
 * index, and passing the last source reports failure. The listener, when given, hears exactly one
 * outcome per load.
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
import com.valtavo.euvpn.data.models.UrlData;
import com.valtavo.euvpn.interfaces.OnFinishListener;

import java.util.ArrayList;

public class UrlDataLoader {

    /**
     * Null until a load succeeds; a later successful load replaces it.
     */
    public static UrlData urlData;

    // Fetches the URL list from the first of Configs' sources that answers with one
    public static void load(Context context, OnFinishListener onFinishListener) {
        loadFromSource(context, Configs.getInstance().getDataUrlSources(), 0, onFinishListener);
    }

    private static void loadFromSource(Context context, ArrayList<String> sources, int index, OnFinishListener onFinishListener) {
        if (index >= sources.size()) {
            if (onFinishListener != null)
                onFinishListener.onJobFailed();
            return;
        }

        String url = sources.get(index);
        // Each attempt gets its own queue, and the finished-listener stops it once its single
        // request ends, so no queue threads outlive the attempt.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UrlData data;
                        try {
                            // Gson gives null for an empty body and throws on malformed JSON, and
                            // both cases fall through to the next source.
                            data = new Gson().fromJson(response, UrlData.class);
                        } catch (JsonParseException e) {
                            data = null;
                        }
                        if (data == null) {
                            loadFromSource(context, sources, index + 1, onFinishListener);
                            return;
                        }
                        Log.e("Tester", "Url data loaded from : " + url);
                        urlData = data;
                        if (onFinishListener != null)
                            onFinishListener.onJobFinished();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loadFromSource(context, sources, index + 1, onFinishListener);
            }
        });
        // The per-attempt timeout comes from Configs with zero retries, so each source gets one
        // try.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Configs.getInstance().getGetDataTimeout(),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
