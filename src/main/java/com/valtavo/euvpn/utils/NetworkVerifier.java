/*
 * Checks that the network really reaches the internet by sending a GET to every verify URL at
 * once, taken from UrlDataLoader when it has entries and from the built-in list otherwise. Work is
 * handed to a 4-thread pool, each response or error counts down a shared latch, and a waiter
 * thread waits up to 5 seconds for all of them. The first non-empty response reports
 * onJobFinished. If the wait ends with no success, onJobFailed is reported instead. A synchronized
 * isLoadFinished guard lets each load report only once.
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
import com.valtavo.euvpn.interfaces.OnFinishListener;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NetworkVerifier {

    private static boolean isLoadFinished;
    private static ArrayList<String> verifyUrls;
    private static OnFinishListener onFinishListener;
    /**
     * Set by the first non-empty response; the waiter thread reads it to decide on failure.
     */
    private static boolean isFirstSuccessCalled;
    /**
     * One shared pool for all loads; it only submits the Volley requests, whose callbacks are
     * delivered by Volley, not on these threads.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);

    public static ArrayList<String> getDefaultVerifyUrls() {
        ArrayList<String> defaultSources = new ArrayList<>();
        defaultSources.add(Configs.getInstance().getVerfiyConnectionUrl());
        defaultSources.add("http://pro.ip-api.com/json/?key=YOUR_IP_API_KEY");
        defaultSources.add("https://google.com");
        defaultSources.add("https://amazon.com");
        defaultSources.add("https://1.1.1.1");
        return defaultSources;
    }

    public static void load(Context context, OnFinishListener onJobFinishedListener) {

        if (UrlDataLoader.urlData != null && UrlDataLoader.urlData.getVerifyUrls().size() > 0) {
            verifyUrls = UrlDataLoader.urlData.getVerifyUrls();
        } else {
            verifyUrls = getDefaultVerifyUrls();
        }

        isLoadFinished = false;
        onFinishListener = onJobFinishedListener;
        isFirstSuccessCalled = false;

        if (verifyUrls == null || verifyUrls.size() == 0) {
            onLoadFailed();
            return;
        }
        // One count per URL, so the latch opens only when every request has answered or failed.
        CountDownLatch latch = new CountDownLatch(verifyUrls.size());

        for (String url : verifyUrls) {
            executorService.submit(() -> loadVerifyUrl(context, url, latch));
        }

        // Use a new thread to wait for all network calls to finish
        new Thread(() -> {
            try {
                // Timeout after 5 seconds
                boolean completed = latch.await(5000, TimeUnit.MILLISECONDS);
                if (!completed) {
                    Log.e("NetworkVerifier", "Timeout: Not all requests finished.");
                }
                if (!isFirstSuccessCalled) onLoadFailed();
            } catch (InterruptedException e) {
                e.printStackTrace();
                onLoadFailed();
            }
        }).start();
    }

    private static void loadVerifyUrl(Context context, String url, CountDownLatch latch) {
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(request -> queue.stop());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        // The unsynchronized check skips the lock once a success is known; the
                        // second check inside the lock makes sure only one response wins when two
                        // arrive together.
                        if (!isFirstSuccessCalled && jsonString != null && !jsonString.isEmpty()) {
                            synchronized (NetworkVerifier.class) {
                                if (!isFirstSuccessCalled) {
                                    isFirstSuccessCalled = true; // Atomic check
                                    Log.e("Tester", "Verify loaded from: " + url);
                                    onLoadFinished();
                                }
                            }
                        }
                        // Counted down for every response, successful or not, so late or empty
                        // answers still release the waiter.
                        latch.countDown(); // Release latch
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Tester", "Error: " + url);
                error.printStackTrace();
                latch.countDown(); // Release latch
            }
        });

        // Timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Configs.getInstance().getCheckNetworkTimeout(),
                0, // Disable retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }


    /**
     * Both completion methods share the class lock and the isLoadFinished guard, so whichever runs
     * first decides the outcome and the other becomes a no-op.
     */
    private static synchronized void onLoadFinished() {
        if (!isLoadFinished) {
            isLoadFinished = true;
            if (onFinishListener != null)
                onFinishListener.onJobFinished();
        }
    }

    private static synchronized void onLoadFailed() {
        if (!isLoadFinished) {
            isLoadFinished = true;
            if (onFinishListener != null)
                onFinishListener.onJobFailed();
        }
    }
}
