/*
 * Fetches the app's remote configuration and server list over HTTP and copies them into shared
 * state. load picks a list of backend URLs, and loadDataFromUrl tries them in order with Volley,
 * moving to the next URL on a network error or a body that is not valid JSON. The first response
 * that parses sets the static isDataLoaded flag and is passed to loadConfigs, loadServers,
 * loadProtocols and loadContact_Us_Items in turn, which write into Configs and DataManager. The
 * listener then gets onGetDataFromServerFinished, or onGetDataFromServerFailed(0) once every URL
 * has failed.
 */
package com.valtavo.euvpn.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.interfaces.DataServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field initializers are the values used for any key a response lacks, because loadConfigs
 * only overwrites a field when its key is present. The ad-unit fields are the exception: they
 * become null when their key is missing.
 */
public class DataService {

    private String TAG = "DataService";

    /**
     * Used as the Context for each Volley request queue and to resolve flag drawables by name in
     * loadServers.
     */
    private Activity activity;
    /**
     * Filled from the "type" and "App_Id" keys. They are public, so other code can read them
     * directly from this instance after a load.
     */
    public String ad_type = "";
    public String admob_app_id = "";
    /**
     * acunit, bcunit, nativead, splash, rewarded and dcunit start as empty strings, but
     * loadConfigs sets each to null when its key is absent. Configs can therefore receive null for
     * these units.
     */
    private String acunit = "";
    private String bcunit = "";
    private String nativead = "";
    private String rewarded = "";
    private String splash = "";
    private String dcunit = "";
    private long version = 402823558L;
    private String updatetext = "";
    private String updatetext_fa = "";
    private String buttontext = "";
    private int isforceupdate = 0;
    private String downloadlink = "";
    private String gplaylink = "";
    private boolean shouldVerifyConnection = true;
    private int checkTrafficTimeout = 3000;
    private int checkTrafficRetryCount = 2;
    private String verifyConnectionUrl = "https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY";
    private String verifyAdVpnConnectionUrl = "https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY";
    private String checkNetworkUrl = "https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY";
    private int checkNetworkTimeout = 5000;
    private int checkNetworkRetryCount = 1;
    /**
     * Passed to Configs by loadConfigs, and loadDataFromUrl reads them back from there for later
     * fetches. The timeout is in milliseconds. The retry count is the total number of attempts,
     * because one less is given to Volley as retries.
     */
    private int getDataTimeout = 5000;
    private int getDataRetryCount = 2;
    private int splashTimeOut = 10000; // Duration of wait
    private int adTimeOut = 10000; // Duration of wait
    private long afterShowTimeout = 300000; // Duration of wait
    private long appInBackgroundTimeout = 60000; // Duration of wait
    private boolean isAdVpnServerAllowed = false;
    private boolean isAdVpnServerAllowedOnConnected = false;
    private boolean shouldVerifyAdVpnConnection = true;
    private int checkAdVpnTrafficTimeout = 2000;
    private int checkAdVpnTrafficRetryCount = 2;
    private int adVpnServerRetryCount = 3;
    private int adVpnServerDisconnectTimeout = 60000;
    private boolean connectedlogenabled = true;
    private boolean disconnectedlogenabled = true;
    private boolean connectionfaliedlogenabled = true;
    private String connection_log_url;
    private String admob_log_url;
    private String ping_server_url;
    private String privacyUrl = "https://docs.example/privacy-policy";
    private long backendUrlExpireTime = 0;
    private JSONArray domains;
    private boolean isDisconnectCheckerEnabled = true;
    private int disconnectInterval = 20000;
    private boolean isUrlDataLoaderEnabled = true;
    private boolean isIPLocationDataEnabled = true;
    private boolean adLoadedlogenabled = true;
    private boolean adFailedlogenabled = true;
    private boolean adShowedlogenabled = true;
    private boolean adTimeoutlogenabled = true;
    private boolean forceDisconnectEnabled = true;
    private boolean isDcunitPreloadingEnabled = true;
    private long forceDisconnectInterval = 1800000;
    private int AdServerVerifyMethod = 0;
    private int VPNServerVerifyMethod = 0;
    /**
     * Comma-separated text from "adcountries"; loadConfigs splits it into an array for Configs.
     */
    private String adCountries;
    /**
     * Comma-separated text from "adblockedapps"; loadConfigs splits it into a list for Configs.
     */
    private String blockedApps;
    private String verifyUnit = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Set to the URL list most recently passed to loadDataFromUrl.
     */
    ArrayList<String> dataUrlSources = new ArrayList<String>();
    ArrayList<String> defaultUrlSources = new ArrayList<String>();

    /**
     * Static, so it is shared by every instance. The constructor resets it to false. Once a
     * response sets it to true, any later response delivered to any instance is ignored.
     */
    public static boolean isDataLoaded;
    /**
     * May be null; every callback below checks for null before calling it.
     */
    private final DataServiceListener listener;

    /**
     * Resetting the shared flag here means a new instance can load again even if an earlier
     * instance already finished a load.
     */
    public DataService(Activity targetActivity, DataServiceListener listener) {
        activity = targetActivity;
        isDataLoaded = false;
        this.listener = listener;
    }

    /**
     * Copies the "config" object into this instance's fields, then pushes those fields into the
     * Configs singleton. Keys are read one at a time. A key with the wrong type throws, which
     * jumps to the outer catch and skips every later key and all the Configs setters.
     */
    private void loadConfigs(JSONObject jsonObject) {
        try {

            // If the response has no "config" key, or its value is JSON null, nothing changes
            // here: the fields and Configs keep what they already hold.
            if (jsonObject != null && !jsonObject.isNull("config")) {

                JSONObject config = jsonObject.getJSONObject("config");
                Configs configs = Configs.getInstance();
                // The raw object is stored before any key is read. So Configs.Values is replaced
                // even when a later key throws and the setters below never run.
                Configs.Values = config;

                if (config.has("type"))
                    ad_type = config.getString("type");

                if (config.has("App_Id"))
                    admob_app_id = config.getString("App_Id");

                // A missing unit key yields null, not an empty string, so later readers of Configs
                // must allow for null.
                if (config.has("acunit"))
                    acunit = config.getString("acunit");
                else
                    acunit = null;

                if (config.has("bcunit"))
                    bcunit = config.getString("bcunit");
                else
                    bcunit = null;

                if (config.has("native"))
                    nativead = config.getString("native");
                else
                    nativead = null;

                if (config.has("splash"))
                    splash = config.getString("splash");
                else
                    splash = null;

                if (config.has("rewarded"))
                    rewarded = config.getString("rewarded");
                else
                    rewarded = null;

                if (config.has("dcunit"))
                    dcunit = config.getString("dcunit");
                else
                    dcunit = null;

                // When "verifyunit" is absent, verifyUnit keeps its initial value.
                if (config.has("verifyunit"))
                    verifyUnit = config.getString("verifyunit");

                // getLong and getInt in org.json also accept numeric strings; anything else throws
                // and ends parsing for the rest of the keys.
                if (config.has("versioncode"))
                    version = config.getLong("versioncode");

                if (config.has("updatetext"))
                    updatetext = config.getString("updatetext");

                if (config.has("buttontext"))
                    buttontext = config.getString("buttontext");

                if (config.has("isforceupdate"))
                    isforceupdate = config.getInt("isforceupdate");

                if (config.has("downloadlink"))
                    downloadlink = config.getString("downloadlink");

                if (config.has("gplaylink"))
                    gplaylink = config.getString("gplaylink");

                if (config.has("updatetext_fa"))
                    updatetext_fa = config.getString("updatetext_fa");

                // org.json getBoolean accepts a JSON boolean or the strings "true" and "false" in
                // any case. Any other value throws.
                if (config.has("shouldverifyconnection"))
                    shouldVerifyConnection = config.getBoolean("shouldverifyconnection");

                if (config.has("checktraffictimeout"))
                    checkTrafficTimeout = config.getInt("checktraffictimeout");

                if (config.has("checktrafficretrycount"))
                    checkTrafficRetryCount = config.getInt("checktrafficretrycount");

                if (config.has("verifyconnectionurl"))
                    verifyConnectionUrl = config.getString("verifyconnectionurl");

                if (config.has("splashtimeout"))
                    splashTimeOut = config.getInt("splashtimeout");

                if (config.has("adtimeout"))
                    adTimeOut = config.getInt("adtimeout");

                if (config.has("aftershowtimeout"))
                    afterShowTimeout = config.getInt("aftershowtimeout");

                if (config.has("appinbackgroundtimeout"))
                    appInBackgroundTimeout = config.getInt("appinbackgroundtimeout");

                if (config.has("isadvpnserverallowed"))
                    isAdVpnServerAllowed = config.getBoolean("isadvpnserverallowed");

                if (config.has("isadvpnserverallowedonconnected"))
                    isAdVpnServerAllowedOnConnected = config.getBoolean("isadvpnserverallowedonconnected");

                if (config.has("shouldverifyadvpnconnection"))
                    shouldVerifyAdVpnConnection = config.getBoolean("shouldverifyadvpnconnection");

                if (config.has("verifyadvpnconnectionurl"))
                    verifyAdVpnConnectionUrl = config.getString("verifyadvpnconnectionurl");

                if (config.has("checknetworkurl"))
                    checkNetworkUrl = config.getString("checknetworkurl");

                if (config.has("checknetworktimeout"))
                    checkNetworkTimeout = config.getInt("checknetworktimeout");

                if (config.has("getdatatimeout"))
                    getDataTimeout = config.getInt("getdatatimeout");

                if (config.has("getdataretrycount"))
                    getDataRetryCount = config.getInt("getdataretrycount");

                if (config.has("checknetworkretrycount"))
                    checkNetworkRetryCount = config.getInt("checknetworkretrycount");

                if (config.has("checkadvpntraffictimeout"))
                    checkAdVpnTrafficTimeout = config.getInt("checkadvpntraffictimeout");

                if (config.has("checkadvpntrafficretrycount"))
                    checkAdVpnTrafficRetryCount = config.getInt("checkadvpntrafficretrycount");

                if (config.has("advpnserverretrycount"))
                    adVpnServerRetryCount = config.getInt("advpnserverretrycount");

                if (config.has("advpnserverdisconnecttimeout"))
                    adVpnServerDisconnectTimeout = config.getInt("advpnserverdisconnecttimeout");

                if (config.has("connection_log_url"))
                    connection_log_url = config.getString("connection_log_url");

                if (config.has("admob_log_url"))
                    admob_log_url = config.getString("admob_log_url");

                if (config.has("ping_server_url"))
                    ping_server_url = config.getString("ping_server_url");

                if (config.has("connectedlogenabled"))
                    connectedlogenabled = config.getBoolean("connectedlogenabled");

                if (config.has("disconnectedlogenabled"))
                    disconnectedlogenabled = config.getBoolean("disconnectedlogenabled");

                if (config.has("connectionfaliedlogenabled"))
                    connectionfaliedlogenabled = config.getBoolean("connectionfaliedlogenabled");

                if (config.has("backendUrlExpireTime"))
                    backendUrlExpireTime = config.getLong("backendUrlExpireTime");

                if (config.has("isdisconnectcheckerenabled"))
                    isDisconnectCheckerEnabled = config.getBoolean("isdisconnectcheckerenabled");

                if (config.has("isurldataloaderenabled"))
                    isUrlDataLoaderEnabled = config.getBoolean("isurldataloaderenabled");

                if (config.has("isiplocationdataenabled"))
                    isIPLocationDataEnabled = config.getBoolean("isiplocationdataenabled");

                if (config.has("disconnectinterval"))
                    disconnectInterval = config.getInt("disconnectinterval");

                if (config.has("adloadedlogenabled"))
                    adLoadedlogenabled = config.getBoolean("adloadedlogenabled");

                if (config.has("adfailedlogenabled"))
                    adFailedlogenabled = config.getBoolean("adfailedlogenabled");

                if (config.has("adshowedlogenabled"))
                    adShowedlogenabled = config.getBoolean("adshowedlogenabled");

                if (config.has("adtimeoutlogenabled"))
                    adTimeoutlogenabled = config.getBoolean("adtimeoutlogenabled");

                if (config.has("forcedisconnectenabled"))
                    forceDisconnectEnabled = config.getBoolean("forcedisconnectenabled");

                if (config.has("forcedisconnectinterval"))
                    forceDisconnectInterval = config.getLong("forcedisconnectinterval");

                if (config.has("isdcunitpreloadingenabled"))
                    isDcunitPreloadingEnabled = config.getBoolean("isdcunitpreloadingenabled");

                if (config.has("privacyurl"))
                    privacyUrl = config.getString("privacyurl");

                if (config.has("servicedomains"))
                    domains = config.getJSONArray("servicedomains");

                if (config.has("adserververifymethod"))
                    AdServerVerifyMethod = config.getInt("adserververifymethod");

                if (config.has("vpnserververifymethod"))
                    VPNServerVerifyMethod = config.getInt("vpnserververifymethod");

                if (config.has("adcountries")) adCountries = config.getString("adcountries");

                if (config.has("adblockedapps"))
                    blockedApps = config.getString("adblockedapps");


                // These flags are locals, not fields. A key missing from this response falls back
                // to the default written here, rather than to a value from an earlier load.
                boolean isAdmobEnabled  = true;
                boolean isAcUnitOnAdServer  = false;
                boolean isBeforeConnectSplashEnabled  = false;
                boolean isBeforeConnectBcuniEnabled  = false;
                boolean isBeforeConsentEnabled  = false;
                boolean isAfterConsentEnabled  = false;

                if (config.has("isAdmobEnabled"))
                    isAdmobEnabled = config.getBoolean("isAdmobEnabled");

                if (config.has("acUnitOnAdServer"))
                    isAcUnitOnAdServer = config.getBoolean("acUnitOnAdServer");

                if (config.has("beforeConnectSplashEnabled"))
                    isBeforeConnectSplashEnabled = config.getBoolean("beforeConnectSplashEnabled");

                if (config.has("beforeConnectBcuniEnabled"))
                    isBeforeConnectBcuniEnabled = config.getBoolean("beforeConnectBcuniEnabled");

                if (config.has("beforeConsentEnabled"))
                    isBeforeConsentEnabled = config.getBoolean("beforeConsentEnabled");

                if (config.has("afterConsentEnabled"))
                    isAfterConsentEnabled = config.getBoolean("afterConsentEnabled");

                // The setters run only after every key above has parsed. Each receives the current
                // field value: the new value, the initial default, the value from an earlier load,
                // or null for an absent ad unit.
                configs.setAppId(admob_app_id);
                configs.setSplash(splash);
                configs.setAcunit(acunit);
                configs.setDcunit(dcunit);
                configs.setBcunit(bcunit);
                configs.setRewarded(rewarded);
                configs.setNativeAd(nativead);
                configs.setDownLink(downloadlink);
                configs.setVersion(version);
                configs.setUpdateText(updatetext);
                configs.setUpdateText_fa(updatetext_fa);
                configs.setIsForceUpdate(isforceupdate);
                configs.setGplaylink(gplaylink);
                configs.setShouldVerifyConnection(shouldVerifyConnection);
                configs.setCheckTrafficRetryCount(checkTrafficRetryCount);
                configs.setCheckTrafficTimeout(checkTrafficTimeout);
                configs.setVerfiyConnectionUrl(verifyConnectionUrl);
                configs.setAppInBackgroundTimeout(appInBackgroundTimeout);
                configs.setAdVpnServiceEnabled(isAdVpnServerAllowed);
                configs.setAdVpnServiceEnabledOnConnected(isAdVpnServerAllowedOnConnected);
                configs.setShouldVerifyAdVpnConnection(shouldVerifyAdVpnConnection);
                configs.setVerifyAdVpnConnectionUrl(verifyAdVpnConnectionUrl);
                configs.setCheckAdVpnTrafficRetryCount(checkAdVpnTrafficRetryCount);
                configs.setCheckTrafficAdVpnTimeout(checkAdVpnTrafficTimeout);
                configs.setAdVpnServerRetryCount(adVpnServerRetryCount);
                configs.setAdVpnServerDisconnectTimeout(adVpnServerDisconnectTimeout);
                configs.setConnectedlogenabled(connectedlogenabled);
                configs.setConnectionfaliedlogenabled(connectionfaliedlogenabled);
                configs.setCheckNetworkUrl(checkNetworkUrl);
                configs.setCheckNetworkTimeout(checkNetworkTimeout);
                configs.setCheckNetworkRetryCount(checkNetworkRetryCount);
                configs.setGetDataTimeout(getDataTimeout);
                configs.setGetDataRetryCount(getDataRetryCount);
                configs.setAdTimeOut(adTimeOut);
                configs.setDisconnectCheckerEnabled(isDisconnectCheckerEnabled);
                configs.setPingServerUrl(ping_server_url);
                configs.setDisconnectInterval(disconnectInterval);
                configs.setAdFailedlogenabled(adFailedlogenabled);
                configs.setAdTimeoutlogenabled(adTimeoutlogenabled);
                configs.setAdShowedlogenabled(adShowedlogenabled);
                configs.setAdLoadedlogenabled(adLoadedlogenabled);
                configs.setForceDisconnectInterval(forceDisconnectInterval);
                configs.setForceDisconnectEnabled(forceDisconnectEnabled);
                configs.setConnectionLogUrl(connection_log_url);
                configs.setAdmobLogUrl(admob_log_url);
                configs.setPrivacyUrl(privacyUrl);
                configs.setAdServerVerifyMethod(AdServerVerifyMethod);
                configs.setVPNServerVerifyMethod(VPNServerVerifyMethod);
                configs.setAdmobEnabled(isAdmobEnabled);
                configs.setBeforeConnectSplashEnabled(isBeforeConnectSplashEnabled);
                configs.setBeforeConnectBcuniEnabled(isBeforeConnectBcuniEnabled);
                configs.setBeforeConnectConsentEnabled(isBeforeConsentEnabled);
                configs.setAfterConnectConsentEnabled(isAfterConsentEnabled);

                // For example, "DE,FR" becomes {"DE","FR"}. Parts are not trimmed, so "DE, FR"
                // gives " FR". When the text is null or empty, no setter is called and Configs
                // keeps its earlier countries.
                if (adCountries != null && !adCountries.isEmpty()){
                    configs.setAdCountries(adCountries.split(","));
                }

                // For example, "a.b,c.d" becomes the list [a.b, c.d]. If splitting or copying
                // throws, an empty list is set instead of leaving the old one.
                if (blockedApps != null && !blockedApps.isEmpty()){
                    try{
                        String[] appPkgs = blockedApps.split(",");
                        ArrayList<String> apps = new ArrayList<>();
                        for (String app: appPkgs) {
                            apps.add(app);
                        }

                        configs.setBlockedApps(apps);
                    }
                    catch (Exception ignored){
                        configs.setBlockedApps(new ArrayList<>());
                    }
                }
            }


        } catch (Exception e) {
            // Errors are only printed. The caller continues with loadServers, and the load still
            // counts as successful.
            e.printStackTrace();
        }

    }

    /**
     * Builds Server objects from the "servers" array and replaces DataManager.Servers with them. A
     * malformed entry is skipped without affecting the others. If "servers" is missing or null,
     * the existing list stays as it is.
     */
    private void loadServers(JSONObject jsonObject) {

        try {
            if (jsonObject != null && !jsonObject.isNull("servers")) {
                JSONArray servers = jsonObject.getJSONArray("servers");
                // The shared list is emptied before parsing starts. Readers that look at it during
                // the loop see no servers until the parsed list is assigned at the end.
                DataManager.Servers = new ArrayList<>();
                List<Server> servers_list = new ArrayList<>();
                for (int i = 0; i < servers.length(); ++i) {

                    try {
                        JSONObject global_Server = servers.getJSONObject(i);
                        // hostname, ip, port, server_id, flag, type and status are required. If
                        // any is missing or has the wrong type, the getter throws and the inner
                        // catch drops that entry.
                        String hostname = global_Server.getString("hostname");
                        String ip = global_Server.getString("ip");
                        int port = global_Server.getInt("port");
                        String _id = global_Server.getString("server_id");
                        String country = global_Server.getString("flag");
                        // The flag text is turned into a drawable name, so "United States" becomes
                        // "United_States".
                        country = country.replace(" ", "_");
                        // A missing "pro" means false, and a missing "hostname_fa" falls back to
                        // the plain hostname.
                        boolean isPro = global_Server.has("pro") ? global_Server.getBoolean("pro"): false;
                        String hostname_fa =  global_Server.has("hostname_fa") ? global_Server.getString("hostname_fa"): hostname;
                        // org.json isNull is true both for a missing key and for JSON null. Either
                        // case gives a null config, or an empty string for address, uuid, path and
                        // tag.
                        String config = global_Server.isNull("config") ? null : global_Server.getString("config");
                        String address = global_Server.isNull("address") ? "" : global_Server.getString("address");
                        String uuid = global_Server.isNull("uuid") ? "" : global_Server.getString("uuid");
                        String path = global_Server.isNull("path") ? "" : global_Server.getString("path");
                        String tag = global_Server.isNull("tag") ? "" : global_Server.getString("tag");
                        int type = global_Server.getInt("type");
                        int status = global_Server.getInt("status");

                        Server s = new Server();
                        // getIdentifier returns 0 when no drawable has that name, so an unknown
                        // flag still produces a server whose flag id is 0.
                        s.setFlag(activity.getResources().getIdentifier(country, "drawable", activity.getPackageName()));
                        s.setId(_id);
                        s.setPort(port);
                        s.setIp(ip);
                        s.setHostname(hostname);
                        s.setHostname_fa(hostname_fa);
                        s.setType(type);
                        s.setStatus(status);
                        s.setPath(path);
                        s.setAddress(address);
                        s.setUuid(uuid);
                        s.setTag(tag);
                        s.setPro(isPro);
                        // Only a present config is set; otherwise the Server keeps whatever its
                        // own default is.
                        if (config != null)
                            s.setConfig(config);

                        // adding to servers_list
                        try {
                            servers_list.add(s);
                        } catch (Exception ignored) {
                        }

                    } catch (Exception e) {
                        // a malformed server entry is skipped
                    }
                }

                // The new list keeps the order of the JSON array, minus any skipped entries.
                DataManager.Servers = servers_list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw "protocols" array unparsed. When the key is absent or null,
     * DataManager.Protocols keeps its previous value.
     */
    private void loadProtocols(JSONObject jsonObject) {
        try {
            if (jsonObject != null && !jsonObject.isNull("protocols")) {
                try {
                    DataManager.Protocols = jsonObject.getJSONArray("protocols");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw "contact_us" array the same way; when the key is missing or null, the old
     * value stays.
     */
    private void loadContact_Us_Items(JSONObject jsonObject) {
        try {
            //loading contact_us items
            if (jsonObject != null && !jsonObject.isNull("contact_us")) {
                try {
                    DataManager.contact_us = jsonObject.getJSONArray("contact_us");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries urls[urlIndex] and, on failure, calls itself with urlIndex + 1. With two URLs that
     * both fail, it tries index 0, then 1, then reaches 2, which reports failure. Each step runs
     * from a Volley callback, so there is one request in flight at a time.
     */
    private void loadDataFromUrl(ArrayList<String> urls, int urlIndex) {

        // Reaching the end of the list is the only place failure is reported, and it also covers
        // an empty list passed in from the start.
        if (urlIndex >= urls.size()) {
            if (listener != null) {
                listener.onGetDataFromServerFailed(0);
            }
            return;
        }

        String url = urls.get(urlIndex);

        // Every default attribute is added as a query parameter, with its value turned into text
        // by String.valueOf.
        Map params = MainApplication.getDefAttrs();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // appendQueryParameter keeps any query the URL already has and encodes the value. For
            // example, ".../all" with {lang=en} becomes ".../all?lang=en".
            builder.appendQueryParameter(
                    (String) entry.getKey(),
                    String.valueOf(entry.getValue()));
        }

        String requestUrl = builder.build().toString();
        dataUrlSources = urls;
        StringRequest sr = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // on getting data successfully
                if (isDataLoaded) return;

                try {
                    // The log shows the base URL, without the appended query parameters.
                    Log.e("Tester", "App data loaded from : " + url);

                    // The body is parsed before the flag is set. A body that is not valid JSON
                    // leaves the flag false, so the next URL can still load.
                    JSONObject jsonObject = new JSONObject(response);
                    isDataLoaded = true;

                    // The loaders run in this order and each catches its own errors. A problem
                    // inside them never triggers the fallback: once the JSON parses, the load
                    // counts as finished.
                    loadConfigs(jsonObject);
                    loadServers(jsonObject);
                    loadProtocols(jsonObject);
                    loadContact_Us_Items(jsonObject);

                    if (listener != null) {
                        listener.onGetDataFromServerFinished();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The body was not valid JSON, so the next source is tried just as for a
                    // network error.
                    loadDataFromUrl(urls, urlIndex + 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // Volley calls this only after its own retries are used up, so the next URL is
                // tried only once this one has fully failed.
                loadDataFromUrl(urls, urlIndex + 1);
            }
        });

        // A new queue is made for each request and stopped as soon as that request finishes,
        // whether it succeeds, fails or is cancelled. This keeps its worker threads from lingering
        // between attempts.
        RequestQueue rq = Volley.newRequestQueue(activity);
        rq.addRequestFinishedListener(request -> rq.stop());
        // These come from Configs, not from this class's fields. On the first fetch they are
        // whatever Configs holds before any response has been applied.
        int timeout = Configs.getInstance().getGetDataTimeout();
        int retryCount = Configs.getInstance().getGetDataRetryCount();
        // Volley treats the second argument as extra retries and grows the timeout by timeout
        // times the multiplier on each retry. With 5000 ms and a count of 2, it makes two
        // attempts, with timeouts of 5000 ms and 10000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                retryCount - 1,
                1
        ));
        rq.add(sr);
    }

    /**
     * Returns a new list on each call. The order of the list is the order in which the URLs are
     * tried.
     */
    public static ArrayList<String> getDefaultBackendUrls() {
        ArrayList<String> defaultUrls = new ArrayList<String>();
        defaultUrls.add("https://eu13.backend-one.example/eu-8/all");
        defaultUrls.add("https://eu13.backend-two.example/eu-8/all");
        return defaultUrls;
    }

    /**
     * Prefers the backend URLs held by UrlDataLoader, and falls back to the built-in list when
     * there are none or the list is empty. Only the first attempt starts here; loadDataFromUrl
     * handles the rest of the chain.
     */
    public void load(Context context) {

        if (UrlDataLoader.urlData != null) {
            Log.e("Tester", "Loading data from urlData");
            ArrayList<String> urls = UrlDataLoader.urlData.getBackendUrls();
            // A null or empty list goes to the defaults. Passing an empty list on would report
            // failure at once without making any request.
            if (urls != null && urls.size() > 0){
                loadDataFromUrl(UrlDataLoader.urlData.getBackendUrls(), 0);
            }
            else {
                loadDataFromUrl(getDefaultBackendUrls(), 0);
            }
        } else {
            loadDataFromUrl(getDefaultBackendUrls(), 0);
        }

    }
}
