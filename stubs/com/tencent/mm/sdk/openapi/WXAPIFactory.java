// Stand-in for the WeChat SDK's factory (not served): its API hands each message to the WeChat app by intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
    public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.sdk.SEND_MESSAGE";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_APP_ID = "wx_app_id";
    public static final String EXTRA_TRANSACTION = "wx_transaction";
    public static final String EXTRA_SCENE = "wx_scene";
    public static final String EXTRA_TITLE = "wx_title";
    public static final String EXTRA_DESCRIPTION = "wx_description";
    public static final String EXTRA_THUMB_DATA = "wx_thumb_data";
    public static final String EXTRA_WEBPAGE_URL = "wx_webpage_url";

    /**
     * In this stub checkSignature is ignored and no signature check is made, whereas the WeChat
     * SDK uses that argument to decide whether to check the installed WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IntentApi(context, appId);
    }

    private static class IntentApi implements IWXAPI {
        private final Context context;
        private String appId;

        IntentApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            Intent intent = new Intent(ACTION_SEND_MESSAGE);
            intent.setPackage(WECHAT_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.putExtra(EXTRA_SCENE, req.scene);
            WXMediaMessage message = req.message;
            if (message != null) {
                intent.putExtra(EXTRA_TITLE, message.title);
                intent.putExtra(EXTRA_DESCRIPTION, message.description);
                intent.putExtra(EXTRA_THUMB_DATA, message.thumbData);
                if (message.mediaObject != null) {
                    intent.putExtra(EXTRA_WEBPAGE_URL, message.mediaObject.webpageUrl);
                }
            }
            context.startActivity(intent);
            return true;
        }
    }
}
