/*
 * Tracks ad settings for one position together with running counters: show and click limits, show
 * and click counts, a canShow switch and a long time flag. It is a plain holder: no method
 * increments a count, compares a count with its limit or updates canShow, so that bookkeeping
 * happens outside this class.
 */
package com.rennonor.vpn.data.dao;

public class PositionAdsInfo {
    private int adsPosition;
    private  String adsId;
    private int adsType;
    /**
     * The button codes default to 0 and 2, the same raw ints that AdsInfo starts with.
     */
    private int closeButtonStatus=0;
    private int adButtonStatus=2;
    /**
     * Both limits start at 1, whereas AdsInfo starts maxShowNum at 1000 and maxClickNum at 5; a
     * copy that skips these setters keeps the 1.
     */
    private int adsShowTimesLimit=1;
    private int adsClickTimesLimit=1;
    private int adsShowTimes=0;
    private int adsClickTimes=0;
    /**
     * canShow starts true and adsShowTimeFlag starts at 0; canShow is not derived from the counts,
     * so with 1 show against a limit of 1 it stays true until it is set false.
     */
    private boolean canShow=true;
    private long adsShowTimeFlag=0;

    public int getAdsPosition() {
        return adsPosition;
    }

    public void setAdsPosition(int adsPosition) {
        this.adsPosition = adsPosition;
    }

    public String getAdsId() {
        return adsId;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public int getAdsType() {
        return adsType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public int getAdsShowTimesLimit() {
        return adsShowTimesLimit;
    }

    public void setAdsShowTimesLimit(int adsShowTimesLimit) {
        this.adsShowTimesLimit = adsShowTimesLimit;
    }

    public int getAdsClickTimesLimit() {
        return adsClickTimesLimit;
    }

    public void setAdsClickTimesLimit(int adsClickTimesLimit) {
        this.adsClickTimesLimit = adsClickTimesLimit;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public long getAdsShowTimeFlag() {
        return adsShowTimeFlag;
    }

    public void setAdsShowTimeFlag(long adsShowTimeFlag) {
        this.adsShowTimeFlag = adsShowTimeFlag;
    }

    public int getAdButtonStatus() {
        return adButtonStatus;
    }

    public void setAdButtonStatus(int adButtonStatus) {
        this.adButtonStatus = adButtonStatus;
    }

    public int getCloseButtonStatus() {
        return closeButtonStatus;
    }

    public void setCloseButtonStatus(int closeButtonStatus) {
        this.closeButtonStatus = closeButtonStatus;
    }

    public int getAdsShowTimes() {
        return adsShowTimes;
    }

    public void setAdsShowTimes(int adsShowTimes) {
        this.adsShowTimes = adsShowTimes;
    }

    public int getAdsClickTimes() {
        return adsClickTimes;
    }

    public void setAdsClickTimes(int adsClickTimes) {
        this.adsClickTimes = adsClickTimes;
    }
}
