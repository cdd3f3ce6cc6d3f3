/*
 * Holds app-wide settings in a lazily created singleton: timing values with built-in defaults,
 * plus strings such as ad unit ids, a download link and update text. getInstance builds the object
 * on its first call, and every later caller shares that object. Values pass through plain getters
 * and setters with no validation; only getDownLink substitutes a default.
 */
package com.valtavo.euvpn.Helper;

public class Configs {
    /**
     * Created by getInstance on first use; stays null until then.
     */
    private static Configs instance = null;

    private boolean shouldVerifyConnection = true;
    /**
     * This and the retry count below are the defaults returned until the setters replace them.
     */
    private int checkTrafficTimeout = 3000; //milliseconds
    private int checkTrafficRetryCount = 3;
    /**
     * Written as 10 * 1000, giving 10000.
     */
    private int splashTimeOut = 10 * 1000;
    /**
     * 5 * 60 * 1000 gives 300000; the background value below is 60 * 1000, giving 60000.
     */
    private long afterShowTimeout= 5 * 60 * 1000;
    private long appInBackgroundTimeout= 60 * 1000;

    /**
     * All strings are null until set; AdHelper treats a null or empty unit as no ad.
     */
    private String downLink;
    private String splash;
    private String acunit;
    private String dcunit;
    private String bcunit;
    private String nativeAd;
    private String rewarded;
    private String appId;

    private String buttonText;
    private String updateText;
    private long version;
    private int isForceUpdate;

    /**
     * Builds the instance on the first call; the private constructor also assigns it, so both
     * writes hold the same object.
     */
    public static Configs getInstance() {
        if (instance == null)
            instance = new Configs();
        return instance;
    }
    private  Configs() {
        instance = this;
    }

    public String getDownLink() {
        // Falls back to a fixed default link when the stored value is null or empty, so callers
        // never receive null.
        return downLink != null && !"".equals(downLink) ? downLink : "http://downloads.example";
    }

    public void setDownLink(String downLink) {
        this.downLink = downLink;
    }

    public String getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(String nativeAd) {
        this.nativeAd = nativeAd;
    }

    public String getRewarded() {
        return rewarded;
    }

    public void setRewarded(String rewarded) {
        this.rewarded = rewarded;
    }

    public String getSplash() {
        return splash;
    }

    public void setSplash(String splash) {
        this.splash = splash;
    }

    public String getDcunit() {
        return dcunit;
    }

    public void setDcunit(String dcunit) {
        this.dcunit = dcunit;
    }

    public String getBcunit() {
        return bcunit;
    }

    public void setBcunit(String bcunit) {
        this.bcunit = bcunit;
    }

    public String getAcunit() {
        return acunit;
    }

    public void setAcunit(String acunit) {
        this.acunit = acunit;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }
    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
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

    /**
     * Stored as given; zero or negative values are not rejected.
     */
    public int getSplashTimeOut() {
        return splashTimeOut;
    }

    public void setSplashTimeOut(int splashTimeOut) {
        this.splashTimeOut = splashTimeOut;
    }

    public long getAfterShowTimeout() {
        return afterShowTimeout;
    }

    public void setAfterShowTimeout(long afterShowTimeout) {
        this.afterShowTimeout = afterShowTimeout;
    }

    public long getAppInBackgroundTimeout() {
        return appInBackgroundTimeout;
    }

    public void setAppInBackgroundTimeout(long appInBackgroundTimeout) {
        this.appInBackgroundTimeout = appInBackgroundTimeout;
    }
}
