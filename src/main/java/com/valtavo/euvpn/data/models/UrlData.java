/*
 * Three URL lists, each returned as the live list rather than a copy.
 */
package com.valtavo.euvpn.data.models;

import java.util.ArrayList;

// The URL list that UrlDataLoader fetches, filled by Gson
public class UrlData {

    /**
     * Gson builds this class through its implicit no-arg constructor, which runs these
     * initializers, so a key missing from the JSON leaves its list empty rather than null.
     */
    private ArrayList<String> backendUrls = new ArrayList<>();
    private ArrayList<String> checkNetUrls = new ArrayList<>();
    private ArrayList<String> verifyUrls = new ArrayList<>();

    public ArrayList<String> getBackendUrls() {
        return backendUrls;
    }

    public ArrayList<String> getCheckNetUrls() {
        return checkNetUrls;
    }

    public ArrayList<String> getVerifyUrls() {
        return verifyUrls;
    }
}
