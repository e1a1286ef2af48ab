/*
 * Holds one ad configuration record as plain mutable fields with getters and setters: an id, an
 * appId, a numeric position and type, a unit id, a price and several counts and codes. No method
 * validates, converts or cross-checks values, so a negative price or a zero request count passes
 * through unchanged.
 */
package com.rennonor.vpn.data.dao;

public class AdsInfo {
    private  String id;
    private String appId;
    private int adsPosition;
    private  String adsName;;

    private String adsId;
    private double  adsPrice;
    /**
     * Starts at 1 rather than 0, so a record whose source never sets it still reports one request.
     */
    private int adsRequestNum=1;
    /**
     * Stored as an int, not a boolean; this class does not restrict it to any set of values.
     */
    private int isShow;
    /**
     * The button codes default to 2 and 0; they are raw ints that the setters copy without
     * checking.
     */
    private  int adButtonStatus=2;
    private  int closeButtonStatus=0;
    private int adsType;
    /**
     * The limits start at 5 clicks and 1000 shows; nothing here counts clicks or shows against
     * them.
     */
    private int maxClickNum=5;
    private int maxShowNum=1000;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAdsPosition() {
        return adsPosition;
    }

    public void setAdsPosition(int adsPosition) {
        this.adsPosition = adsPosition;
    }

    public String getAdsName() {
        return adsName;
    }

    public void setAdsName(String adsName) {
        this.adsName = adsName;
    }

    public String getAdsId() {
        return adsId;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public double getAdsPrice() {
        return adsPrice;
    }

    public void setAdsPrice(double adsPrice) {
        this.adsPrice = adsPrice;
    }

    public int getAdsRequestNum() {
        return adsRequestNum;
    }

    public void setAdsRequestNum(int adsRequestNum) {
        this.adsRequestNum = adsRequestNum;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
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

    public int getAdsType() {
        return adsType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public int getMaxClickNum() {
        return maxClickNum;
    }

    public void setMaxClickNum(int maxClickNum) {
        this.maxClickNum = maxClickNum;
    }

    public int getMaxShowNum() {
        return maxShowNum;
    }

    public void setMaxShowNum(int maxShowNum) {
        this.maxShowNum = maxShowNum;
    }
}
