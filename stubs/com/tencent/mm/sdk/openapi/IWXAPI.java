// Stand-in for the WeChat SDK's API handle (not served): registers the app and sends messages to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
