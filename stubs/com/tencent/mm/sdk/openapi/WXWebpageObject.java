// Stand-in for the WeChat SDK's web page object (not served): the address of the shared page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
