package com.rennelin.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.rennelin.sina.tool.XUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the backend stand-in, points the app at it by the proxy setting, and tears the screens down. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every launched activity, so each one is taken down after its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void pointAppAtBackend() {
        startBackend();
        // XUtil holds static fields that outlive a test in the same JVM, so they are cleared
        // before each test.
        BackendServer.reset();
        XUtil.initTabIndexUrl();
        XUtil.isMustUpdate = false;
        XUtil.taskCallBackType = 0;
        XUtil.type = null;
        XUtil.share_imgurl = null;
        XUtil.share_title = null;
        XUtil.share_arturl = null;
        XUtil.share_type = null;
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : controllers) {
            try {
                // Runs the lifecycle in its normal order. A test that already finished or
                // destroyed the activity makes this throw, and that is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
    }

    /**
     * The proxy properties send plain http requests through the local server, whatever the host
     * name. So the example hosts in the tests are answered there.
     */
    public static void startBackend() {
        int port = BackendServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds (requests and image fetches answer from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 10 seconds. The main looper is idled before each check, so posted
        // callbacks run first.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The check runs before the deadline test, so a condition that holds at the last
            // moment still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the page's bridge object ("mychange") the way a page's script would. */
    public static void callBridge(WebView webView, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("mychange");
        for (Method m : bridge.getClass().getMethods()) {
            // Matches by name and argument count only. The first match is called.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** The next activity that the given one started, once it has (some shares start it from a worker thread). */
    public static Intent started(Activity activity) {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] box = new Intent[1];
        waitFor("started activity", () -> (box[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return box[0];
    }

    /** The n-th share report (1-based) that the backend recorded for that path, once it has it. */
    public static Map<String, String> report(String path, int n) {
        waitFor(path + " report " + n, () -> BackendServer.reports(path).size() >= n);
        // n counts from 1, so entry n-1 is returned.
        return BackendServer.reports(path).get(n - 1);
    }

    /** Checks the web page handed to the WeChat SDK: the article's title, description and share url, the scene, a 99x99 thumbnail. */
    public static void assertWeChatWebPage(Intent sent, JSONObject article, int scene) {
        assertEquals(WXAPIFactory.ACTION_SEND_MESSAGE, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(article.getString("title"), sent.getStringExtra(WXAPIFactory.EXTRA_TITLE));
        assertEquals(article.getString("description"), sent.getStringExtra(WXAPIFactory.EXTRA_DESCRIPTION));
        assertEquals(article.getString("share_url"), sent.getStringExtra(WXAPIFactory.EXTRA_WEBPAGE_URL));
        assertEquals(scene, sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
        byte[] thumb = sent.getByteArrayExtra(WXAPIFactory.EXTRA_THUMB_DATA);
        Bitmap b = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(99, b.getWidth());
        assertEquals(99, b.getHeight());
    }

    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow package manager then reports the package as installed to the app's checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The app's fragment of that type (Glide adds fragments of its own to the activity). */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // null when the activity holds no fragment of that type.
        return null;
    }

    public static List<View> children(View view) {
        List<View> list = new ArrayList<>();
        // Throws ClassCastException if the view is not a ViewGroup.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            list.add(group.getChildAt(i));
        }
        return list;
    }
}
