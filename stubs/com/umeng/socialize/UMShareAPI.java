// Stand-in for the Umeng share SDK's entry point (not served): checks that a platform's app is
// installed and turns the activity result of a pending share into a listener call.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.HashMap;
import java.util.Map;

/**
 * A lazily created singleton maps request codes to platform and listener; onActivityResult removes
 * a known code's pair and calls onResult on RESULT_OK, else onCancel, so repeated results are
 * ignored.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    private final Map<Integer, SHARE_MEDIA> platforms = new HashMap<>();
    private final Map<Integer, UMShareListener> listeners = new HashMap<>();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    synchronized void remember(int requestCode, SHARE_MEDIA platform, UMShareListener listener) {
        platforms.put(requestCode, platform);
        listeners.put(requestCode, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SHARE_MEDIA platform;
        UMShareListener listener;
        synchronized (this) {
            if (!platforms.containsKey(requestCode)) {
                return;
            }
            platform = platforms.remove(requestCode);
            listener = listeners.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(platform);
        } else {
            listener.onCancel(platform);
        }
    }
}
