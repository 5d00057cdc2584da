/*
 * Data record for one shopping item event, with Gson annotations that map fields to lowercase JSON
 * keys. Fields without SerializedName use their Java names as keys, such as brand, size and url.
 * @Expose marks the fields kept when Gson is built with excludeFieldsWithoutExposeAnnotation. In
 * that mode id, which has no @Expose, is left out. Prices are kept as strings, so any number
 * formatting is up to the caller.
 */
package com.ralbetra.browser.via.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopItem {

    /**
     * Lowercase keys such as accountid are what appear in the JSON; Java code uses the camel-case
     * names.
     */
    @SerializedName("accountid")
    @Expose
    private String accountId;
    @Expose
    private String brand;
    @SerializedName("cartid")
    @Expose
    private String cartId;
    @Expose
    private String category;
    @Expose
    private String currency;
    @SerializedName("deviceid")
    @Expose
    private String deviceId;
    @SerializedName("devicetype")
    @Expose
    private String deviceType;
    /**
     * The discounted and regular prices map to the keys discprice and regprice.
     */
    @SerializedName("discprice")
    @Expose
    private String discountedPrice;
    @SerializedName("eventtime")
    @Expose
    private String eventTime;
    @SerializedName("eventtimeutc")
    @Expose
    private String eventTimeUtc;
    /**
     * id is not set by the constructor and stays null until setId is called.
     */
    private Integer id;
    @SerializedName("itemname")
    @Expose
    private String itemName;
    @SerializedName("linkid")
    @Expose
    private String linkId;
    @SerializedName("pagetype")
    @Expose
    private String pageType;
    @SerializedName("regprice")
    @Expose
    private String price;
    @Expose
    private String purchasetype;
    /**
     * quantity is a primitive int, so it is written as a JSON number and defaults to 0. The other
     * fields are strings.
     */
    @Expose
    private int quantity;
    @Expose
    private String size;
    @Expose
    private String url;

    /**
     * All arguments are positional and all but quantity are Strings, so the compiler will not
     * catch two swapped string arguments. The order here differs from the field order.
     */
    public ShopItem(String url, String price, String currency, String pageType, String itemName,
                    String accountId, int quantity, String deviceId, String cartId, String category,
                    String size, String purchasetype, String eventTime, String eventTimeUtc,
                    String discountedPrice, String brand, String linkId
    ) {

        this.url = url;
        this.price = price;
        this.currency = currency;
        this.pageType = pageType;
        this.itemName = itemName;
        this.accountId = accountId;
        this.quantity = quantity;
        this.deviceId = deviceId;
        this.cartId = cartId;
        this.category = category;
        this.size = size;
        this.purchasetype = purchasetype;
        this.eventTime = eventTime;
        this.eventTimeUtc = eventTimeUtc;
        // deviceType is not a parameter. Every new item starts with this fixed value until
        // setDeviceType replaces it.
        this.deviceType = "mB";
        this.discountedPrice = discountedPrice;
        this.brand = brand;
        this.linkId = linkId;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getBrand() {
        return this.brand;
    }

    public String getCartId() {
        return this.cartId;
    }

    public String getCategory() {
        return this.category;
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

    public String getDiscountedPrice() {
        return this.discountedPrice;
    }

    public String getEventTime() {
        return this.eventTime;
    }

    public String getEventTimeUtc() {
        return this.eventTimeUtc;
    }

    /**
     * Returns null unless setId has been called.
     */
    public Integer getId() {
        return this.id;
    }

    public String getItemName() {
        return this.itemName;
    }

    public String getLinkId() {
        return this.linkId;
    }

    public String getPageType() {
        return this.pageType;
    }

    public String getPrice() {
        return this.price;
    }

    public String getPurchasetype() {
        return this.purchasetype;
    }

    /**
     * Returns 0 for an item built with quantity 0; there is no null state.
     */
    public int getQuantity() {
        return this.quantity;
    }

    public String getSize() {
        return this.size;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Overrides the fixed device type set by the constructor.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventTimeUtc(String eventTimeUtc) {
        this.eventTimeUtc = eventTimeUtc;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurchasetype(String purchasetype) {
        this.purchasetype = purchasetype;
    }

    /**
     * Any int is accepted, including zero or a negative value.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
