/*
 * Exercises the share flow started from the web pages in the task and money tabs. Each test stores
 * uid "7", opens a bottom tab and calls the page's JavaScript bridge with the first backend
 * article. The share dialog then shows two of its four targets, chosen by share type. Tapping a
 * target starts an intent to WeChat or QQ, and each share is reported to share_shoutu.php with
 * source, type and user_id. A cancelled share must not be reported, and a completed one must be
 * reported exactly once.
 */
package com.rennelin.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.rennelin.sina.activity.MainActivity;
import com.rennelin.sina.frame.MoneyFragment;
import com.rennelin.sina.frame.TaskFragment;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.umeng.socialize.ShareAction;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TabShareTest extends AppTestBase {
    /**
     * The first backend article supplies every share field the tests send and compare.
     */
    private final JSONObject a = BackendServer.data().getJSONArray("articles").getJSONObject(0);
    private MainActivity activity;

    @Before
    public void storeUid() {
        // Stored before each test so that every report carries user_id "7".
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    /** Opens bottom tab i and answers the page of its fragment. */
    private WebView tab(int i, int webViewId) {
        activity = launch(MainActivity.class, new Intent());
        ((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(i).performClick();
        idle();
        return activity.findViewById(webViewId);
    }

    /**
     * The bridge's share call takes id "101", title, description, thumbnail, share URL, QQ URL and
     * the share type, in that order.
     */
    private void shareArticle(WebView page, String type) throws Exception {
        callBridge(page, "share", "101", a.getString("title"), a.getString("description"), a.getString("thumb"),
                a.getString("share_url"), a.getString("url1"), type);
    }

    /**
     * Returns the visibility of the four share targets in dialog order: the first two are WeChat,
     * the last two QQ.
     */
    private static int[] visibility(Dialog d) {
        int[] v = new int[4];
        int[] ids = {R.id.share_select1, R.id.share_select2, R.id.share_select3, R.id.share_select4};
        for (int i = 0; i < 4; i++) {
            v[i] = d.findViewById(ids[i]).getVisibility();
        }
        return v;
    }



    @Test
    public void taskShareType1SendsWeChatWebPageAndReports() throws Exception {
        installApp("com.tencent.mm");
        installApp("com.tencent.mobileqq");
        // Type "1" shows only the first two targets, even with both apps installed.
        shareArticle(tab(1, R.id.wv_shoutu), "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, visibility(dialog)[0]);
        assertEquals(View.VISIBLE, visibility(dialog)[1]);
        assertEquals(View.GONE, visibility(dialog)[2]);
        assertEquals(View.GONE, visibility(dialog)[3]);
        dialog.findViewById(R.id.share_select1).performClick();
        Intent sent = started(activity);
        assertWeChatWebPage(sent, a, 0);
        // Each target reports its own source: target 1 gives "1" and target 2 gives "4", and in
        // the money test target 3 gives "2" and target 4 gives "3".
        Map<String, String> r = report("share_shoutu.php", 1);
        assertEquals("1", r.get("source"));
        assertEquals("1", r.get("type"));
        assertEquals("7", r.get("user_id"));

        dialog.findViewById(R.id.share_select2).performClick();
        assertWeChatWebPage(started(activity), a, 1);
        assertEquals("4", report("share_shoutu.php", 2).get("source"));
    }

    @Test
    public void moneyShareType2GoesToQqThroughShareAction() throws Exception {
        // Type "2" on the money tab shows only the two QQ targets.
        WebView page = tab(3, R.id.wv_money);
        shareArticle(page, "2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, visibility(dialog)[0]);
        assertEquals(View.GONE, visibility(dialog)[1]);
        assertEquals(View.VISIBLE, visibility(dialog)[2]);
        assertEquals(View.VISIBLE, visibility(dialog)[3]);
        dialog.findViewById(R.id.share_select3).performClick();
        // Without QQ installed, the tap only shows a toast and starts nothing.
        assertEquals("请安装QQ应用", ShadowToast.getTextOfLatestToast());

        installApp("com.tencent.mobileqq");
        dialog.findViewById(R.id.share_select3).performClick();
        Intent sent = started(activity);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The QQ share links to url1, not to share_url, and uses the thumbnail as its image.
        assertEquals(a.getString("url1"), sent.getStringExtra(ShareAction.EXTRA_TARGET_URL));
        assertEquals(a.getString("thumb"), sent.getStringExtra(ShareAction.EXTRA_IMAGE_URL));
        // A cancelled result shows a toast and is not reported.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals("取消了", ShadowToast.getTextOfLatestToast());
        // only a share that went through is reported, and once
        for (int id : new int[] {R.id.share_select3, R.id.share_select4}) {
            dialog.findViewById(id).performClick();
            shadowOf(activity).receiveResult(started(activity), Activity.RESULT_OK, null);
        }
        Map<String, String> r = report("share_shoutu.php", 1);
        assertEquals("2", r.get("source"));
        assertEquals("1", r.get("type"));
        assertEquals("3", report("share_shoutu.php", 2).get("source"));
        // The sleep and idle let any late extra report arrive, so the count of exactly two proves
        // each completed share is reported once.
        Thread.sleep(300);
        idle();
        assertEquals(2, BackendServer.reports("share_shoutu.php").size());
    }

    @Test
    public void taskShareTaskGoesToQqJumpActivity() throws Exception {
        installApp("com.tencent.mobileqq");
        // shareTask takes only a description and an image, then shows the same share dialog.
        callBridge(tab(1, R.id.wv_shoutu), "shareTask", "邀请好友", a.getString("thumb"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_select3).performClick();
        Intent sent = started(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", sent.getComponent().getClassName());
        assertEquals("邀请好友", sent.getStringExtra("Kdescription"));
        // Nothing is reported until the QQ result comes back OK; the report then carries source
        // "2" and type "2".
        assertTrue(BackendServer.reports("share_shoutu.php").isEmpty());
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        Map<String, String> r = report("share_shoutu.php", 1);
        assertEquals("2", r.get("source"));
        assertEquals("2", r.get("type"));
        dialog.findViewById(R.id.share_select4).performClick();
        // The fourth target sends the picture as a content URI in EXTRA_STREAM.
        Uri picture = started(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
    }
}
