// Stand-in for the Umeng share SDK (not served): hands the share to the platform's app by intent
// and leaves the listener with UMShareAPI until the result comes back.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Collects share content through chained setters; share() reports an uninstalled app to the
 * listener's onError, or else registers platform and listener with UMShareAPI under a per-platform
 * request code and sends an ACTION_SEND intent for result to that platform's package.
 */
public class ShareAction {
    public static final String EXTRA_IMAGE_URL = "umeng.share.image_url";
    public static final String EXTRA_TARGET_URL = "umeng.share.target_url";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private UMImage media;
    private String targetUrl;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public static int requestCodeFor(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return 10103;
            case QZONE:
                return 10104;
            case WEIXIN:
                return 10105;
            default:
                return 10106;
        }
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (platform == null) {
            throw new IllegalStateException("no platform set");
        }
        UMShareAPI api = UMShareAPI.get(activity);
        if (!api.isInstall(activity, platform)) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException(platform + " app is not installed"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.getPackageName());
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(EXTRA_IMAGE_URL, media == null ? null : media.getImageUrl());
        intent.putExtra(EXTRA_TARGET_URL, targetUrl);
        int code = requestCodeFor(platform);
        api.remember(code, platform, listener);
        activity.startActivityForResult(intent, code);
    }
}
