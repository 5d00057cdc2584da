/*
 * Records one step of a shopping journey for JSON output through Gson: the page, stage, view,
 * sort, cart totals and timing. It follows the same annotation pattern as the item record, where
 * @Expose marks fields kept under expose-only Gson and SerializedName gives the lowercase keys.
 * The constructor takes twenty values. estimatedValue and id are not among them and stay null
 * until their setters run. Every value, including numeric-looking ones such as totals, taxes and
 * fees, is a String, so the caller does the formatting.
 */
package com.ralbetra.browser.via.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopJourney {

    @SerializedName("accountid")
    @Expose
    private String accountId;
    @SerializedName("cartid")
    @Expose
    private String cartId;
    @Expose
    private String currency;
    @SerializedName("deviceid")
    @Expose
    private String deviceId;
    @SerializedName("devicetype")
    @Expose
    private String deviceType;
    /**
     * Not filled by the constructor. It stays null until setEstimatedValue, and Gson skips null
     * fields by default.
     */
    @SerializedName("estimatedvalue")
    @Expose
    private String estimatedValue;
    @SerializedName("eventtime")
    @Expose
    private String eventTime;
    @SerializedName("eventtimeutc")
    @Expose
    private String eventTimeUtc;
    @SerializedName("fullurl")
    @Expose
    private String fullUrl;
    private Integer id;
    @SerializedName("linkid")
    @Expose
    private String linkId;
    /**
     * Fees, taxes and totals are strings, so "0" and an empty string are written as distinct
     * values.
     */
    @SerializedName("otherfee")
    @Expose
    private String otherFee;
    /**
     * Page order is a String, so callers sorting by it compare text, where "10" comes before "2".
     */
    @SerializedName("pageorder")
    @Expose
    private String pageOrder;
    @SerializedName("pagetype")
    @Expose
    private String pageType;
    @SerializedName("sorttype")
    @Expose
    private String sortType;
    @Expose
    private String stage;
    @SerializedName("tabid")
    @Expose
    private String tabId;
    @Expose
    private String taxes;
    @SerializedName("totalcartitems")
    @Expose
    private String totalCartItems;
    @Expose
    private String url;
    @Expose
    private String value;
    @SerializedName("viewtype")
    @Expose
    private String viewType;

    /**
     * Twenty positional String parameters, so swapped arguments compile silently. Unlike the item
     * record, deviceType is passed in here rather than fixed.
     */
    public ShopJourney(String accountId, String deviceId, String cartId, String deviceType,
                       String url, String fullUrl, String pageType, String pageOrder, String stage,
                       String viewType, String sortType, String eventTime, String eventTimeUtc,
                       String value, String currency, String tabId, String totalCartItems,
                       String taxes, String otherFee, String linkId
    ) {
        // The assignments follow the parameter order one to one.
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.cartId = cartId;
        this.deviceType = deviceType;
        this.url = url;
        this.fullUrl = fullUrl;
        this.pageType = pageType;
        this.pageOrder = pageOrder;
        this.stage = stage;
        this.viewType = viewType;
        this.sortType = sortType;
        this.eventTime = eventTime;
        this.eventTimeUtc = eventTimeUtc;
        this.value = value;
        this.currency = currency;
        this.tabId = tabId;
        this.totalCartItems = totalCartItems;
        this.taxes = taxes;
        this.otherFee = otherFee;
        this.linkId = linkId;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getCartId() {
        return this.cartId;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    /**
     * Returns null unless setEstimatedValue was called.
     */
    public String getEstimatedValue() {
        return this.estimatedValue;
    }

    public String getEventTime() {
        return this.eventTime;
    }

    public String getEventTimeUtc() {
        return this.eventTimeUtc;
    }

    public String getFullUrl() {
        return this.fullUrl;
    }

    /**
     * Returns null unless setId was called.
     */
    public Integer getId() {
        return this.id;
    }

    public String getLinkId() {
        return this.linkId;
    }

    public String getOtherFee() {
        return this.otherFee;
    }

    public String getPageOrder() {
        return this.pageOrder;
    }

    public String getPageType() {
        return this.pageType;
    }

    public String getSortType() {
        return this.sortType;
    }

    public String getStage() {
        return this.stage;
    }

    public String getTabId() {
        return this.tabId;
    }

    public String getTaxes() {
        return this.taxes;
    }

    /**
     * The count is returned as the String it was given, not parsed.
     */
    public String getTotalCartItems() {
        return this.totalCartItems;
    }

    public String getUrl() {
        return this.url;
    }

    public String getValue() {
        return this.value;
    }

    public String getViewType() {
        return this.viewType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * This is the only way to fill estimatedValue.
     */
    public void setEstimatedValue(String estimatedValue) {
        this.estimatedValue = estimatedValue;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventTimeUtc(String eventTimeUtc) {
        this.eventTimeUtc = eventTimeUtc;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    /**
     * This is the only way to fill id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void setOtherFee(String otherFee) {
        this.otherFee = otherFee;
    }

    public void setPageOrder(String pageOrder) {
        this.pageOrder = pageOrder;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    /**
     * Stored as given with no numeric check.
     */
    public void setTotalCartItems(String totalCartItems) {
        this.totalCartItems = totalCartItems;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
