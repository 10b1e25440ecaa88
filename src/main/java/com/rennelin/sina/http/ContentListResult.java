/*
 * Holds a content-list response: status code, info message and a list of ContentListBean items,
 * each an article's id plus title, counters, price, images, description and URLs as strings.
 */
package com.rennelin.sina.http;

import java.util.ArrayList;

public class ContentListResult {

    public int status;
    public String info;
    public ArrayList<ContentListBean> data;
    /**
     * Inner, not static, so each bean is bound to an enclosing result instance.
     */
    public  class ContentListBean{
        public int id;
        public String title;
        public String clicks;
        public String shares;
        public String price;
        public String path;
        public String thumb;
        public String description;
        public String isSharesView;
        public String isClicksView;
        public String share_url;
        public String url;
        public String url1;
    }
}
