/*
 * Holds five boolean switches and a token string as a plain bean, with a getter and setter for
 * each. Nothing is computed, checked or shared, so each flag starts false and the token null until
 * its setter is called.
 */
package com.selbenex.seemore.bean;

public class UpdateAppEntity {
    private boolean location;
    private boolean gatheringStatus;
    private boolean siteStatus;
    private boolean adoreSwitch;
    private boolean whisperSwitch;

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public boolean isGatheringStatus() {
        return gatheringStatus;
    }

    public void setGatheringStatus(boolean gatheringStatus) {
        this.gatheringStatus = gatheringStatus;
    }

    public boolean isSiteStatus() {
        return siteStatus;
    }

    public void setSiteStatus(boolean siteStatus) {
        this.siteStatus = siteStatus;
    }

    public boolean isAdoreSwitch() {
        return adoreSwitch;
    }

    public void setAdoreSwitch(boolean adoreSwitch) {
        this.adoreSwitch = adoreSwitch;
    }

    public boolean isWhisperSwitch() {
        return whisperSwitch;
    }

    public void setWhisperSwitch(boolean whisperSwitch) {
        this.whisperSwitch = whisperSwitch;
    }
}
