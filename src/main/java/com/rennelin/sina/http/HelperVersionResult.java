/*
 * Carries a version-check response of status, info message, update flag, forced-download flag and
 * download link; only the update flag, forced-download flag and link have getters and setters.
 */
package com.rennelin.sina.http;

/**
 * 版本检查结果
 */
public class HelperVersionResult {

    private int status;

    /**
     * 是否需要更新
     */
    private int is_update;

    private String info;
    /**
     * 是否强制下载
     */
    private int mustdownload;

    public int getMustdownload() {
        return mustdownload;
    }

    public void setMustdownload(int mustdownload) {
        this.mustdownload = mustdownload;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    private String linkurl;

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }




}
