package com.rennelin.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TabShareTest extends AppTestBase {
    private final JSONObject a = BackendServer.data().getJSONArray("articles").getJSONObject(0);
    private MainActivity activity;

    @Before
    public void storeUid() {
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    /** Opens bottom tab i and answers the page of its fragment. */
    private WebView tab(int i, int webViewId) {
        activity = launch(MainActivity.class, new Intent());
        ((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(i).performClick();
        idle();
        return activity.findViewById(webViewId);
    }

    private void shareArticle(WebView page, String type) throws Exception {
        callBridge(page, "share", "101", a.getString("title"), a.getString("description"), a.getString("thumb"),
                a.getString("share_url"), a.getString("url1"), type);
    }

    private static int[] visibility(Dialog d) {
        int[] v = new int[4];
        int[] ids = {R.id.share_select1, R.id.share_select2, R.id.share_select3, R.id.share_select4};
        for (int i = 0; i < 4; i++) {
            v[i] = d.findViewById(ids[i]).getVisibility();
        }
        return v;
    }

    private Intent started() {
        Intent[] box = new Intent[1];
        waitFor("started activity", () -> (box[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return box[0];
    }

    private static Map<String, String> report(int n) {
        waitFor("share_shoutu.php report " + n, () -> BackendServer.reports("share_shoutu.php").size() >= n);
        return BackendServer.reports("share_shoutu.php").get(n - 1);
    }

    @Test
    public void taskShareType1SendsWeChatWebPageAndReports() throws Exception {
        installApp("com.tencent.mm");
        installApp("com.tencent.mobileqq");
        shareArticle(tab(1, R.id.wv_shoutu), "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, visibility(dialog)[0]);
        assertEquals(View.VISIBLE, visibility(dialog)[1]);
        assertEquals(View.GONE, visibility(dialog)[2]);
        assertEquals(View.GONE, visibility(dialog)[3]);
        dialog.findViewById(R.id.share_select1).performClick();
        Intent sent = started();
        assertEquals(WXAPIFactory.ACTION_SEND_MESSAGE, sent.getAction());
        assertEquals(a.getString("title"), sent.getStringExtra(WXAPIFactory.EXTRA_TITLE));
        assertEquals(a.getString("description"), sent.getStringExtra(WXAPIFactory.EXTRA_DESCRIPTION));
        assertEquals(a.getString("share_url"), sent.getStringExtra(WXAPIFactory.EXTRA_WEBPAGE_URL));
        assertEquals(0, sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
        byte[] thumb = sent.getByteArrayExtra(WXAPIFactory.EXTRA_THUMB_DATA);
        Bitmap b = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(99, b.getWidth());
        assertEquals(99, b.getHeight());
        Map<String, String> r = report(1);
        assertEquals("1", r.get("source"));
        assertEquals("1", r.get("type"));
        assertEquals("7", r.get("user_id"));

        dialog.findViewById(R.id.share_select2).performClick();
        assertEquals(1, started().getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
        assertEquals("4", report(2).get("source"));
    }

    @Test
    public void moneyShareType2GoesToQqThroughShareAction() throws Exception {
        WebView page = tab(3, R.id.wv_money);
        shareArticle(page, "2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, visibility(dialog)[0]);
        assertEquals(View.GONE, visibility(dialog)[1]);
        assertEquals(View.VISIBLE, visibility(dialog)[2]);
        assertEquals(View.VISIBLE, visibility(dialog)[3]);
        dialog.findViewById(R.id.share_select3).performClick();
        assertEquals("请安装QQ应用", ShadowToast.getTextOfLatestToast());

        installApp("com.tencent.mobileqq");
        dialog.findViewById(R.id.share_select3).performClick();
        Intent sent = started();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(a.getString("url1"), sent.getStringExtra(ShareAction.EXTRA_TARGET_URL));
        assertEquals(a.getString("thumb"), sent.getStringExtra(ShareAction.EXTRA_IMAGE_URL));
        Map<String, String> r = report(1);
        assertEquals("2", r.get("source"));
        assertEquals("1", r.get("type"));
        shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals("取消了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskShareTaskGoesToQqJumpActivity() throws Exception {
        installApp("com.tencent.mobileqq");
        callBridge(tab(1, R.id.wv_shoutu), "shareTask", "邀请好友", a.getString("thumb"));
        ShadowDialog.getLatestDialog().findViewById(R.id.share_select3).performClick();
        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", sent.getComponent().getClassName());
        assertEquals("邀请好友", sent.getStringExtra("Kdescription"));
        assertTrue(BackendServer.reports("share_shoutu.php").isEmpty());
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        Map<String, String> r = report(1);
        assertEquals("2", r.get("source"));
        assertEquals("2", r.get("type"));
    }
}
