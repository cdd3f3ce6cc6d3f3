/*
 * Holds the app's runtime options in one shared Configs object: update and download links,
 * connection-check URLs with timeouts and retry counts, ad unit ids and consent flags, log
 * endpoints and disconnect timers. Callers reach it through getInstance, which returns the object
 * that the constructor recorded in the static instance field. Most members are plain accessors.
 * The ones with logic replace null or empty values with built-in defaults, return null ad ids
 * while the Admob flag is off, and pick update text and links by locale language and CPU ABI.
 * getUpdateLink needs Values assigned first, and getContactUsItems reads DataManager.contact_us.
 */
package com.valtavo.euvpn.utils;

import android.os.Build;
import android.text.TextUtils;

import com.valtavo.euvpn.data.models.ContactUsModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One mutable object that holds defaults from field initialisers and values pushed in through
 * setters. No setter checks ranges, so a zero or negative timeout or retry count is stored exactly
 * as given.
 */
public class Configs {

    /**
     * Raw JSON object whose keys getUpdateLink looks up. It stays null until assigned elsewhere,
     * so it must be set before getUpdateLink runs or that call throws a NullPointerException.
     */
    public static org.json.JSONObject Values;

    /**
     * Assigned by the constructor rather than by getInstance, so the first getInstance call both
     * creates and records the shared object, and later calls return it.
     */
    private static Configs instance;

    // Configs
    private String gplaylink = "";
    private long version;
    /**
     * downLink, both update texts and version start unset (null or zero). getDownLink,
     * getUpdateLink and getUpdateItems substitute built-in values when the strings are null or
     * empty.
     */
    private String downLink;
    private String updateText;
    private String updateText_fa;
    private int isForceUpdate;

    private String verfiyConnectionUrl = "https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY";

    private int checkTrafficTimeout = 3000;
    private int checkTrafficRetryCount = 2;
    private int VPNServerVerifyMethod;

    private String checkNetworkUrl = "https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY";
    private int checkNetworkTimeout = 10000;
    private int checkNetworkRetryCount = 1;
    /**
     * Has no default, so getBlockedApps returns null until setBlockedApps is called.
     */
    private ArrayList<String> blockedApps;

    private int getDataTimeout = 5000;
    private int getDataRetryCount = 2;
    private String pingServerUrl;

    private int disconnectInterval;

    private boolean shouldVerifyConnection = true;

    private boolean isAdVpnServiceEnabled = true;
    private boolean isAdVpnServiceEnabledOnConnected = true;
    private boolean shouldVerifyAdVpnConnection = true;
    private String verifyAdVpnConnectionUrl = "http://ip-api.com/json/";

    private int checkTrafficAdVpnTimeout = 2000;
    private int checkAdVpnTrafficRetryCount = 2;
    private int AdServerVerifyMethod;

    private int adVpnServerRetryCount = 3;
    private int adVpnServerDisconnectTimeout = 60000;

    private boolean isDisconnectCheckerEnabled;

    private long appInBackgroundTimeout = 60000;

    private boolean isForceDisconnectEnabled;
    private long forceDisconnectInterval;
    private String nativeAd;
    private String rewarded;
    private String splash;
    private String bcunit;
    private String dcunit;
    private String acunit;
    private String appId;

    private boolean connectedlogenabled = true;
    private boolean connectionfaliedlogenabled = true;
    private boolean adLoadedlogenabled;
    private boolean adFailedlogenabled;
    private boolean adShowedlogenabled;
    private boolean adTimeoutlogenabled;
    private String connectionLogUrl = "";
    private String admobLogUrl = "";

    private int adTimeOut = 10000;
    private boolean isAdmobEnabled = true;
    private boolean isBeforeConnectConsentEnabled = false;
    private boolean isAfterConnectConsentEnabled = true;
    private String privacyUrl;
    /**
     * Null means unset; getAdCountries replaces null with a one-entry default on first read.
     */
    private String[] adCountries;
    private boolean beforeConnectSplashEnabled = false;
    private boolean beforeConnectBcuniEnabled = false;

    // Initialize Configs
    public static Configs getInstance() {
        // A null instance leads to construction, and the constructor stores the new object in
        // instance, which sends the next call down the else branch.
        if (instance == null)
            return new Configs();
        else
            return instance;
    }

    private Configs() {
        // Writes the static field through this, and it is the only place instance is set. Without
        // it getInstance would return a fresh object with default values on every call, and
        // settings written through one caller would be lost to the next.
        this.instance = this;
    }

    public boolean getAdmobEnabled() {
        return isAdmobEnabled;
    }

    public void setAdmobEnabled(boolean admobEnabled) {
        isAdmobEnabled = admobEnabled;
    }

    public boolean isBeforeConnectConsentEnabled() {
        return isBeforeConnectConsentEnabled;
    }

    public void setBeforeConnectConsentEnabled(boolean beforeConnectConsentEnabled) {
        isBeforeConnectConsentEnabled = beforeConnectConsentEnabled;
    }

    public boolean isAfterConnectConsentEnabled() {
        return isAfterConnectConsentEnabled;
    }

    public void setAfterConnectConsentEnabled(boolean afterConnectConsentEnabled) {
        isAfterConnectConsentEnabled = afterConnectConsentEnabled;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public int getAdTimeOut() {
        return adTimeOut;
    }

    public void setAdTimeOut(int adTimeOut) {
        this.adTimeOut = adTimeOut;
    }

    public boolean isConnectedlogenabled() {
        return connectedlogenabled;
    }

    public void setConnectedlogenabled(boolean connectedlogenabled) {
        this.connectedlogenabled = connectedlogenabled;
    }

    public boolean isConnectionfaliedlogenabled() {
        return connectionfaliedlogenabled;
    }

    public void setConnectionfaliedlogenabled(boolean connectionfaliedlogenabled) {
        this.connectionfaliedlogenabled = connectionfaliedlogenabled;
    }

    public boolean isAdLoadedlogenabled() {
        return adLoadedlogenabled;
    }

    public void setAdLoadedlogenabled(boolean adLoadedlogenabled) {
        this.adLoadedlogenabled = adLoadedlogenabled;
    }

    public boolean isAdFailedlogenabled() {
        return adFailedlogenabled;
    }

    public void setAdFailedlogenabled(boolean adFailedlogenabled) {
        this.adFailedlogenabled = adFailedlogenabled;
    }

    public boolean isAdShowedlogenabled() {
        return adShowedlogenabled;
    }

    public void setAdShowedlogenabled(boolean adShowedlogenabled) {
        this.adShowedlogenabled = adShowedlogenabled;
    }

    public boolean isAdTimeoutlogenabled() {
        return adTimeoutlogenabled;
    }

    public void setAdTimeoutlogenabled(boolean adTimeoutlogenabled) {
        this.adTimeoutlogenabled = adTimeoutlogenabled;
    }

    public String getConnectionLogUrl() {

        // Only null triggers the built-in log host. The field starts as the empty string, so an
        // unset value comes back as "" unless setConnectionLogUrl(null) was called.
        if(connectionLogUrl == null){
            return "https://logs.vpnhost.example";
        }
        return connectionLogUrl;
    }

    public void setConnectionLogUrl(String connectionLogUrl) {
        this.connectionLogUrl = connectionLogUrl;
    }

    public String getAdmobLogUrl() {
        // Same rule as getConnectionLogUrl: null falls back to a fixed host, while the initial
        // empty string is returned unchanged.
        if(admobLogUrl == null){
            return "http://logs.vpnhost.example";
        }
        return admobLogUrl;
    }

    public void setAdmobLogUrl(String admobLogUrl) {
        this.admobLogUrl = admobLogUrl;
    }

    public String getAcunit() {

        // Every ad unit getter gated on getAdmobEnabled returns null while the flag is false.
        // Callers therefore see null both when Admob is off and when the id was never set or was
        // set empty.
        if (!getAdmobEnabled()){
            return null;
        } else {
            return acunit;
        }
    }

    public void setAcunit(String acunit) {

        // TextUtils.isEmpty is true for both null and "", so either is stored as null; together
        // with the getter, callers only need a null check.
        if (TextUtils.isEmpty(acunit)) {
            this.acunit = null;
        } else {
            this.acunit = acunit;
        }
    }

    public String getBcunit() {

        if (!getAdmobEnabled()){
            return null;
        } else {
            return bcunit;
        }
    }

    public void setBcunit(String bcunit) {

        if (TextUtils.isEmpty(bcunit)) {
            this.bcunit = null;
        } else {
            this.bcunit = bcunit;
        }
    }

    public String getDcunit() {

        if (!getAdmobEnabled()){
            return null;
        } else {
            return dcunit;
        }
    }

    public void setDcunit(String dcunit) {

        if (TextUtils.isEmpty(dcunit)) {
            this.dcunit = null;
        } else {
            this.dcunit = dcunit;
        }
    }

    public String getRewarded() {

        if (!getAdmobEnabled()){
            return null;
        } else {
            return rewarded;
        }
    }

    public void setRewarded(String rewarded) {

        if (TextUtils.isEmpty(rewarded)) {
            this.rewarded = null;
        } else {
            this.rewarded = rewarded;
        }
    }

    public String getAppId() {

        // appId uses the same Admob gate, but setAppId does not turn "" into null, so an empty
        // stored id comes back as "" while Admob is on.
        if (!getAdmobEnabled()){
            return null;
        } else {
            return appId;
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSplash() {

        if (!getAdmobEnabled()){
            return null;
        } else {
            return splash;
        }
    }

    public void setSplash(String splash) {

        if (TextUtils.isEmpty(splash)) {
            this.splash = null;
        } else {
            this.splash = splash;
        }
    }

    public String getNativeAd() {
        // Not gated on getAdmobEnabled, unlike the other ad unit getters. It returns the stored
        // id, or null if the id was set empty.
        return nativeAd;
    }

    public void setNativeAd(String nativeAd) {

        if (TextUtils.isEmpty(nativeAd)) {
            this.nativeAd = null;
        } else {
            this.nativeAd = nativeAd;
        }
    }

    public boolean isForceDisconnectEnabled() {
        return isForceDisconnectEnabled;
    }

    public void setForceDisconnectEnabled(boolean forceDisconnectEnabled) {
        isForceDisconnectEnabled = forceDisconnectEnabled;
    }

    // -1 when force disconnect is disabled
    public long getForceDisconnectInterval() {
        // The enabled flag is read at call time, so a stored interval survives turning the flag
        // off and on again.
        return isForceDisconnectEnabled() ? forceDisconnectInterval : -1;
    }

    public void setForceDisconnectInterval(long forceDisconnectInterval) {
        this.forceDisconnectInterval = forceDisconnectInterval;
    }

    public long getAppInBackgroundTimeout() {
        return appInBackgroundTimeout;
    }

    public void setAppInBackgroundTimeout(long appInBackgroundTimeout) {
        this.appInBackgroundTimeout = appInBackgroundTimeout;
    }

    public boolean isDisconnectCheckerEnabled() {
        return isDisconnectCheckerEnabled;
    }

    public void setDisconnectCheckerEnabled(boolean disconnectCheckerEnabled) {
        isDisconnectCheckerEnabled = disconnectCheckerEnabled;
    }

    public int getAdVpnServerDisconnectTimeout() {
        return adVpnServerDisconnectTimeout;
    }

    public void setAdVpnServerDisconnectTimeout(int adVpnServerDisconnectTimeout) {
        this.adVpnServerDisconnectTimeout = adVpnServerDisconnectTimeout;
    }

    public int getAdVpnServerRetryCount() {
        return adVpnServerRetryCount;
    }

    public void setAdVpnServerRetryCount(int adVpnServerRetryCount) {
        this.adVpnServerRetryCount = adVpnServerRetryCount;
    }

    public String getDownLink() {
        String url = "";
        String arch = System.getProperty("os.arch");
        // Falls back to the built-in APK link when downLink is null or empty.
        if (!TextUtils.isEmpty(this.downLink)) {
            url = this.downLink;
        }else{
            url = "https://verify.vpnhost.example/dl/eu.apk";
        }
        return url;
    }

    public ArrayList<String> getDataUrlSources() {

        // Builds a new list on every call with the source URLs in a fixed order, so a caller may
        // modify or consume it without affecting later calls.
        ArrayList<String> list = new ArrayList<>();
        list.add("https://203.0.113.10/eu13urls.txt");
        list.add("https://urls.vpnhost.example/eu13urls.txt");
        list.add("https://urls.vpnhost.example/eu13urls.txt");
        list.add("https://raw.githubusercontent.com/example-user/api/master/eu13urls.txt");
        list.add("https://raw.githubusercontent.com/example-user/api/master/eu13urls.txt");
        return list;
    }

    public String getUpdateText() {

        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String updatetext = "";

        // Chooses by the default locale's language code: "fa" returns updateText_fa, and any other
        // code, e.g. "en", returns updateText. Either may be null if never set, which
        // getUpdateItems treats as empty.
        if ("fa".equals(lang)) {

            updatetext = getUpdateText_fa();
        } else {

            updatetext = updateText;
        }

        return updatetext;
    }

    public ArrayList<String> getUpdateItems() {

        ArrayList<String> list = new ArrayList<>();
        String updatetext = getUpdateText();

        // Null or empty text yields the two built-in items. Otherwise each comma-separated piece
        // becomes one item without trimming, e.g. "Faster,  New servers" gives "Faster" and "  New
        // servers". String.split drops trailing empty pieces, so "a,b," gives two items.
        if (!TextUtils.isEmpty(updatetext)) {
            try {
                String[] strings = updatetext.split(",");
                for (String str : strings) {
                    list.add(str);
                }
            } catch (Exception e) {
                list.add("Fix connection issue");
                list.add("Fix crashing on some devices");
            }
        }else {
            list.add("Fix connection issue");
            list.add("Fix crashing on some devices");
        }

        return list;
    }

    public String getUpdateLink() {

        String url = "https://verify.vpnhost.example/pages/eu.html";
        // The key is built from the primary ABI, e.g. Build.CPU_ABI "arm64-v8a" looks up
        // "updatelink_arm64-v8a" in Values.
        String arch = Build.CPU_ABI;
        if (Values.has("updatelink_" + arch)) {
            try {
                url = Values.getString("updatelink_" + arch);
            } catch (JSONException e) {
                // When reading the value throws JSONException, the result matches the missing-key
                // branch below: a non-empty downLink wins, otherwise the built-in update page.
                if (this.downLink != url) {
                    if(!TextUtils.isEmpty(this.downLink)){
                        url = this.downLink;
                    } else {
                        url = "https://verify.vpnhost.example/pages/eu.html";
                    }
                }
                e.printStackTrace();
            }
        } else {
            // When the key is missing, downLink is used if it is non-empty; otherwise url keeps
            // the built-in update page it was given at the start.
            if (this.downLink != url) {
                if(!TextUtils.isEmpty(this.downLink)){
                    url = this.downLink;
                } else {
                    url = "https://verify.vpnhost.example/pages/eu.html";
                }
            }
        }

        return url;
    }

    public String[] getAdCountries() {
        // The default is written back into the field, so later reads return that same array object
        // and any change a caller makes to it persists.
        if(this.adCountries == null){
            this.adCountries = new String[]{"iran"};
        }
        return this.adCountries;
    }

    public void setAdCountries(String[] adCountries) {
        this.adCountries = adCountries;
    }

    // get contactus
    public ArrayList<ContactUsModel> getContactUsItems() throws JSONException {

        ArrayList<ContactUsModel> items = new ArrayList<>();
        // Null or empty contact_us gives a single built-in item with id 6 and other set to true.
        // Otherwise there is one item per array entry, in array order.
        if (DataManager.contact_us != null && DataManager.contact_us.length() > 0) {
            for (int i=0; i<DataManager.contact_us.length(); i++){
                JSONObject object = DataManager.contact_us.getJSONObject(i);
                // id, en and fa are required. getLong or getString throws JSONException on a
                // missing key, so the whole call fails and no partial list is returned.
                Long id = object.getLong("id");
                String en = object.getString("en");
                String fa = object.getString("fa");
                boolean other = false;
                // other is optional and defaults to false when the key is absent.
                if(object.has("other")){
                    other = object.getBoolean("other");
                }
                items.add(new ContactUsModel(id, en, fa, other));
            }
        } else {
            items.add(new ContactUsModel(6, "Other / Not on the list", "ارسال پیام سفارشی", true));
        }

        return items;
    }

    // Getters & Setter
    public String getGplaylink() {
        String plink = "https://play.google.com/store/apps/details?id=com.valtavo.euvpn";
        // A null or empty gplaylink falls back to the app's Play Store page.
        if(this.gplaylink != null){
            if(!this.gplaylink.isEmpty()){
                plink = gplaylink;
            }
        }
        return plink;
    }

    public void setGplaylink(String gplaylink) {
        this.gplaylink = gplaylink;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setDownLink(String downLink) {
        this.downLink = downLink;
    }

    public String getUpdateText_fa() {
        return updateText_fa;
    }

    public void setUpdateText_fa(String updateText_fa) {
        this.updateText_fa = updateText_fa;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getVerfiyConnectionUrl() {
        return verfiyConnectionUrl;
    }

    public void setVerfiyConnectionUrl(String verfiyConnectionUrl) {
        this.verfiyConnectionUrl = verfiyConnectionUrl;
    }

    public int getCheckTrafficTimeout() {
        return checkTrafficTimeout;
    }

    public void setCheckTrafficTimeout(int checkTrafficTimeout) {
        this.checkTrafficTimeout = checkTrafficTimeout;
    }

    public int getCheckTrafficRetryCount() {
        return checkTrafficRetryCount;
    }

    public void setCheckTrafficRetryCount(int checkTrafficRetryCount) {
        this.checkTrafficRetryCount = checkTrafficRetryCount;
    }

    public String getCheckNetworkUrl() {
        return checkNetworkUrl;
    }

    public int getVPNServerVerifyMethod() {
        return VPNServerVerifyMethod;
    }

    public void setVPNServerVerifyMethod(int VPNServerVerifyMethod) {
        this.VPNServerVerifyMethod = VPNServerVerifyMethod;
    }

    public void setCheckNetworkUrl(String checkNetworkUrl) {
        this.checkNetworkUrl = checkNetworkUrl;
    }

    public int getCheckNetworkTimeout() {
        return checkNetworkTimeout;
    }

    public void setCheckNetworkTimeout(int checkNetworkTimeout) {
        this.checkNetworkTimeout = checkNetworkTimeout;
    }

    public int getCheckNetworkRetryCount() {
        return checkNetworkRetryCount;
    }

    public void setCheckNetworkRetryCount(int checkNetworkRetryCount) {
        this.checkNetworkRetryCount = checkNetworkRetryCount;
    }

    public ArrayList<String> getBlockedApps() {
        // Returns the stored list itself rather than a copy, so changes a caller makes to it are
        // seen by every later reader.
        return blockedApps;
    }

    public void setBlockedApps(ArrayList<String> blockedApps) {
        this.blockedApps = blockedApps;
    }

    public int getGetDataTimeout() {
        return getDataTimeout;
    }

    public void setGetDataTimeout(int getDataTimeout) {
        this.getDataTimeout = getDataTimeout;
    }

    public int getGetDataRetryCount() {
        return getDataRetryCount;
    }

    public void setGetDataRetryCount(int getDataRetryCount) {
        this.getDataRetryCount = getDataRetryCount;
    }

    public String getPingServerUrl() {
        return pingServerUrl;
    }

    public void setPingServerUrl(String pingServerUrl) {
        this.pingServerUrl = pingServerUrl;
    }

    public int getDisconnectInterval() {
        return disconnectInterval;
    }

    public void setDisconnectInterval(int disconnectInterval) {
        this.disconnectInterval = disconnectInterval;
    }

    public boolean isAdVpnServiceEnabled() {
        return isAdVpnServiceEnabled;
    }

    public void setAdVpnServiceEnabled(boolean adVpnServiceEnabled) {
        isAdVpnServiceEnabled = adVpnServiceEnabled;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(int isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public boolean getShouldVerifyConnection() {
        return shouldVerifyConnection;
    }

    public void setShouldVerifyConnection(boolean shouldVerifyConnection) {
        this.shouldVerifyConnection = shouldVerifyConnection;
    }

    public boolean isAdVpnServiceEnabledOnConnected() {
        return isAdVpnServiceEnabledOnConnected;
    }

    public void setAdVpnServiceEnabledOnConnected(boolean adVpnServiceEnabledOnConnected) {
        isAdVpnServiceEnabledOnConnected = adVpnServiceEnabledOnConnected;
    }

    public boolean getShouldVerifyAdVpnConnection() {
        return shouldVerifyAdVpnConnection;
    }

    public void setShouldVerifyAdVpnConnection(boolean shouldVerifyAdVpnConnection) {
        this.shouldVerifyAdVpnConnection = shouldVerifyAdVpnConnection;
    }

    public String getVerifyAdVpnConnectionUrl() {
        return verifyAdVpnConnectionUrl;
    }

    public void setVerifyAdVpnConnectionUrl(String verifyAdVpnConnectionUrl) {
        this.verifyAdVpnConnectionUrl = verifyAdVpnConnectionUrl;
    }

    public int getCheckTrafficAdVpnTimeout() {
        return checkTrafficAdVpnTimeout;
    }

    public void setCheckTrafficAdVpnTimeout(int checkTrafficAdVpnTimeout) {
        this.checkTrafficAdVpnTimeout = checkTrafficAdVpnTimeout;
    }

    public int getCheckAdVpnTrafficRetryCount() {
        return checkAdVpnTrafficRetryCount;
    }

    public void setCheckAdVpnTrafficRetryCount(int checkAdVpnTrafficRetryCount) {
        this.checkAdVpnTrafficRetryCount = checkAdVpnTrafficRetryCount;
    }

    public int getAdServerVerifyMethod() {
        return AdServerVerifyMethod;
    }

    public void setAdServerVerifyMethod(int adServerVerifyMethod) {
        AdServerVerifyMethod = adServerVerifyMethod;
    }

    public boolean isBeforeConnectSplashEnabled() {
        return beforeConnectSplashEnabled;
    }

    public void setBeforeConnectSplashEnabled(boolean beforeConnectSplashEnabled) {
        this.beforeConnectSplashEnabled = beforeConnectSplashEnabled;
    }

    public boolean isBeforeConnectBcuniEnabled() {
        return beforeConnectBcuniEnabled;
    }

    public void setBeforeConnectBcuniEnabled(boolean beforeConnectBcuniEnabled) {
        this.beforeConnectBcuniEnabled = beforeConnectBcuniEnabled;
    }
}
