/*
 * Plain holder for ad settings: four text values and one boolean. The fields are public, so
 * callers can read or write them directly as well as through the getters and setters, which add no
 * logic.
 */
package com.tallalio.audio.data.model;

public class AdManagerModel {
    public String adName;
    public String adAccountId;
    public boolean adStatus;
    public String adNativeId;
    public String adInterstitialId;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdAccountId() {
        return adAccountId;
    }

    public void setAdAccountId(String adAccountId) {
        this.adAccountId = adAccountId;
    }

    public String getAdNativeId() {
        return adNativeId;
    }

    public void setAdNativeId(String adNativeId) {
        this.adNativeId = adNativeId;
    }

    public String getAdInterstitialId() {
        return adInterstitialId;
    }

    public void setAdInterstitialId(String adInterstitialId) {
        this.adInterstitialId = adInterstitialId;
    }

    /**
     * The boolean getter uses the is prefix instead of get.
     */
    public boolean isAdStatus() {
        return adStatus;
    }

    public void setAdStatus(boolean adStatus) {
        this.adStatus = adStatus;
    }
}
