/*
 * Checks what the browser's share dialog sends to each target app, and when the share.php report
 * is recorded. Every test opens the backend's first article with uid "7". Which apps are installed
 * decides the path taken. With WeChat and QQ both installed, WeChat receives a web page through
 * its SDK and the report comes at once. With WeChat alone it receives a picture, and the report
 * waits for RESULT_OK. QQ and QZone go through Umeng and report only on RESULT_OK. Missing apps
 * give toasts and start nothing.
 */
package com.rennelin.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.umeng.socialize.ShareAction;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowserShareTest extends AppTestBase {
    /**
     * Expected values come from this article's fields, so the tests follow the backend data rather
     * than fixed strings.
     */
    private final JSONObject article = BackendServer.data().getJSONArray("articles").getJSONObject(0);
    private BrowserActivity activity;

    @Before
    public void storeUid() {
        // Becomes the user_id field of each share report.
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    /** Opens article 101 the way PakageFragment.onItemClick does. */
    private void open() {
        // Extras carry price "0.30", category 22 and id "101", together with the article's texts
        // and URLs.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", article.getString("url")).putExtra("title", article.getString("title"))
                .putExtra("price", "0.30").putExtra("cid", "22").putExtra("tab_index", "0")
                .putExtra("id", "101").putExtra("desc", article.getString("description"))
                .putExtra("imgurl", article.getString("thumb")).putExtra("shareurl", article.getString("share_url"))
                .putExtra("url1", article.getString("url1"));
        activity = launch(BrowserActivity.class, i);
    }

    /**
     * Opens the share dialog anew and taps one option; the dialog is returned for checks.
     */
    private Dialog choose(int id) {
        activity.findViewById(R.id.share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }



    @Test
    public void weChatFriendAndMomentsSendWebPageWithThumbnail() {
        installApp("com.tencent.mm");
        installApp("com.tencent.mobileqq");
        open();
        activity.findViewById(R.id.share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With both apps installed, all four options are visible.
        for (int id : new int[] {R.id.share_select1, R.id.share_select2, R.id.share_select3, R.id.share_select4}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
        // Cancel only closes the dialog; the test then goes on and picks an option.
        dialog.findViewById(R.id.share_canel).performClick();
        assertFalse(dialog.isShowing());
        choose(R.id.share_select1);
        Intent sent = started(activity);
        // Scene 0 is the friend chat; the moments option below sends scene 1.
        assertWeChatWebPage(sent, article, 0);
        Map<String, String> r = report("share.php", 1);
        assertEquals("101", r.get("article_id"));
        // Source codes seen in these tests: 1 friend chat, 4 moments, 2 QQ, 3 QZone.
        assertEquals("1", r.get("source"));
        assertEquals("7", r.get("user_id"));

        choose(R.id.share_select2);
        assertWeChatWebPage(started(activity), article, 1);
        assertEquals("4", report("share.php", 2).get("source"));
    }

    @Test
    public void withoutOtherAppsWeChatGetsThePicture() throws Exception {
        installApp("com.tencent.mm");
        open();
        choose(R.id.share_select1);
        Intent sent = started(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertEquals(article.getString("title"), sent.getStringExtra("Kdescription"));
        // The picture is handed over as a FileProvider content URI in the app's own authority.
        Uri saved = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rennelin.sina.fileprovider", saved.getAuthority());
        // The saved picture is 120 wide, and no report exists until the share result comes back.
        assertEquals(120, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(saved)).getWidth());
        assertTrue(BackendServer.reports("share.php").isEmpty());
        // Only an OK result from the share screen is expected to trigger the report.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        Map<String, String> r = report("share.php", 1);
        assertEquals("101", r.get("article_id"));
        assertEquals("1", r.get("source"));

        choose(R.id.share_select2);
        sent = started(activity);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals("4", report("share.php", 2).get("source"));
    }

    @Test
    public void qqAndQZoneGoThroughUmengAndReportOnResult() {
        installApp("com.tencent.mobileqq");
        open();
        choose(R.id.share_select3);
        Intent sent = started(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(article.getString("title"), sent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(article.getString("description"), sent.getStringExtra(Intent.EXTRA_TEXT));
        // The target URL is url1, not share_url.
        assertEquals(article.getString("url1"), sent.getStringExtra(ShareAction.EXTRA_TARGET_URL));
        assertEquals(article.getString("thumb"), sent.getStringExtra(ShareAction.EXTRA_IMAGE_URL));
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals("QQ分享成功了!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", report("share.php", 1).get("source"));

        choose(R.id.share_select4);
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_OK, null);
        assertEquals("3", report("share.php", 2).get("source"));

        // Picks QZone a second time to check the cancelled path.
        choose(R.id.share_select4);
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_CANCELED, null);
        assertEquals("取消了", ShadowToast.getTextOfLatestToast());
        // Runs any posted work, so a report that the cancel wrongly sent would be counted.
        idle();
        assertEquals(2, BackendServer.reports("share.php").size());
    }

    @Test
    public void missingAppsGiveToasts() {
        open();
        choose(R.id.share_select1);
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast());
        choose(R.id.share_select3);
        assertEquals("请安装QQ应用", ShadowToast.getTextOfLatestToast());
        choose(R.id.share_select4);
        assertEquals("请安装QQ应用", ShadowToast.getTextOfLatestToast());
        // With no apps installed, every option only toasts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
