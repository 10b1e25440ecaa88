/*
 * Holds one push message: the notification id, type, title and content, plus details of the linked
 * article such as its title, dest, url, url1, share_url, thumb, price, cid and description. Every
 * field is a String with a plain getter and setter and no validation. Values that look numeric,
 * such as price, arrive as text, and any field that was not set reads as null.
 */
package com.rennelin.sina.http;

/**
 * 消息推送结果
 */
public class NewsPushResult {

    private String notifyId;
    private String type;
    private String title;
    private String content;
    private String artTitle;
    private String dest;
    private String url;
    private String price;
    private String cid;
    private String thumb;
    private String share_url;
    private String url1;
    private String description;

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getArtTitle() {
        return artTitle;
    }

    public void setArtTitle(String artTitle) {
        this.artTitle = artTitle;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * The accessor names keep the underscore, so bean-style introspection of getShare_url and
     * setShare_url sees a property called share_url.
     */
    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
