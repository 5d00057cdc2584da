/*
 * Holds one record of a visited page: its id, title and address, two visit times (one marked UTC),
 * a duration, a link id and a mobile type. It is a plain data holder with one getter and one
 * setter per field and no checks, so every value, including a null string, is stored exactly as
 * given.
 */
package com.ralbetra.browser.via.db;

public class BrowsingDatabaseModel {

    /**
     * Declared as Integer rather than int, so it reads null until setId is called, while the long
     * fields start at 0.
     */
    private Integer id;

    private String title;

    private String url;

    private long visitTime;

    private long visitTimeUtc;

    private long duration;

    private String linkId;

    private String mobileType;

    public long getDuration() {
        return duration;
    }

    public Integer getId() {
        return id;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getMobileType() {
        return mobileType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public long getVisitTimeUtc() {
        return visitTimeUtc;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLinkId(String link_id) {
        this.linkId = link_id;
    }

    public void setMobileType(String mobile_type) {
        this.mobileType = mobile_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisitTime(long visit_time) {
        this.visitTime = visit_time;
    }

    public void setVisitTimeUtc(long visit_time_utc) {
        this.visitTimeUtc = visit_time_utc;
    }

}
