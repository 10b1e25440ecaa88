/*
 * Holds a home-page popup response: an integer code, an info message and one DataBean that
 * describes the popup. DataBean keeps every value as a String, including status and tabIndex, so a
 * caller that needs a number must parse it and handle text that is not a number. No field is
 * checked or defaulted, so any value that was not set reads as null.
 */
package com.rennelin.sina.http;

/**
 * 首页弹框结果
 */
public class HomePageResult {

    private int code;
    private String info;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String status;
        private String imgurl;
        private String type;
        private String url;
        private String title;
        /**
         * tabIndex is text, not an int, so it has to be parsed before it can select a tab. It is
         * null until set.
         */
        private String tabIndex;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTabIndex() {
            return tabIndex;
        }

        public void setTabIndex(String tabIndex) {
            this.tabIndex = tabIndex;
        }
    }
}
