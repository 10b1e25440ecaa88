/*
 * Robolectric tests that launch MainActivity with a stored uid, open the task, money and my tabs,
 * and check the URLs their WebViews load, the bridge calls made from those pages, the back arrow,
 * a tab reload event and the notice pop-up. openTabs must run first in each test, because it
 * stores the uid and sets main, which url, the fragment lookups and every bridge call read. The
 * notice tests rely on BackendServer.data() returning the live JSON object that the server copies
 * from on each request, so edits made before openTabs change the notice the app receives.
 */
package com.rennelin.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.rennelin.sina.activity.MainActivity;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.frame.MoneyFragment;
import com.rennelin.sina.frame.MyFragment;
import com.rennelin.sina.frame.TaskFragment;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web tabs and the my tab's notice pop-up. */
public class WebTabsTest extends AppTestBase {
    /**
     * The stored uid u42 ends each expected URL as its last path segment, the same value
     * openTabs("u42") saves.
     */
    private static final String MY = "http://app.shop.example/index.php/My/index/uid/u42";
    private static final String MONEY = "http://app.shop.example/index.php/Money/index/uid/u42";
    /**
     * Set by openTabs; every test and helper below reads it only after that call.
     */
    private MainActivity main;

    /** Starts the app and opens the task, money and my tabs. */
    private void openTabs(String uid) {
        // The uid is saved before launch so the tab URLs are built with it; the QQ test passes an
        // empty uid through the same path.
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), "uid", uid);
        main = launch(MainActivity.class, new Intent());
        // Clicks the tab children at indexes 1, 3 and 2; the later asserts tie index 1 to the task
        // tab and 3 to money. The idle after each click lets queued work finish before the next
        // click.
        for (int i : new int[] {1, 3, 2}) {
            children(main.findViewById(R.id.main_tabs)).get(i).performClick();
            idle();
        }
    }

    /**
     * Returns the last URL Robolectric's shadow recorded for that WebView, so each assert compares
     * the whole loaded string.
     */
    private String url(int webView) {
        return shadowOf((WebView) main.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void tabsLoadTheirUrlsWithUid() {
        openTabs("u42");
        assertEquals("http://app.sample.example/index.php/Task/index/uid/u42", url(R.id.wv_shoutu));
        assertEquals(MY, url(R.id.wv_my));
        assertEquals(MONEY, url(R.id.wv_money));
    }

    @Test
    public void tabBridgesOpenPagesAndSwitchTabs() throws Exception {
        openTabs("u42");
        callBridge(main.findViewById(R.id.wv_shoutu), "openWebH5", "index.php/Task/rule", "规则");
        assertEquals("http://app.sample.example/index.php/Task/rule", nextStartedActivity().getStringExtra("url"));
        callBridge(main.findViewById(R.id.wv_my), "changeTab", "1", "http://app.sample.example/task/new");
        idle();
        assertFalse(fragment(main, TaskFragment.class).isHidden());
        assertEquals("http://app.sample.example/task/new/uid/u42", url(R.id.wv_shoutu));
    }

    @Test
    public void tabShareCallsOpenTheShareDialog() throws Exception {
        openTabs("u42");
        // a task share before any article share: no share type yet
        callBridge(main.findViewById(R.id.wv_shoutu), "shareTask", "任务说明", "http://api.feed.example/t.png");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Task shares set the static XUtil.taskCallBackType to 2 and money shares set it to 3;
        // each call overwrites the last value.
        assertEquals(2, XUtil.taskCallBackType);
        callBridge(main.findViewById(R.id.wv_my), "shareMoney", "赚钱说明", "http://api.feed.example/t.png");
        assertEquals(3, XUtil.taskCallBackType);
    }

    @Test
    public void addQqGroupNeedsUidThenSendsBackendKey() throws Exception {
        // With an empty uid, the bridge call must only show the login toast and start no activity.
        openTabs("");
        callBridge(main.findViewById(R.id.wv_my), "addQQGroup");
        // The toast text matches the info the backend sends for a missing user_id.
        waitFor("toast", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStartedActivity());
        // The uid is stored on the running activity, so the second call sees it without a
        // relaunch.
        SharePreferenceUtil.setValue(main, "uid", "u42");
        callBridge(main.findViewById(R.id.wv_my), "addQQGroup");
        waitFor("QQ join intent", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The join intent's data is BridgeTest.QQ followed by the key the backend returns from
        // qq_group_key.
        assertEquals(BridgeTest.QQ + "kQqGroupKey0123456789abcdef", nextStartedActivity().getDataString());
    }

    @Test
    public void backArrowMakesThePageGoBack() {
        openTabs("u42");
        WebView my = main.findViewById(R.id.wv_my);
        // Two history entries give goBack somewhere to go; after the back arrow the WebView is
        // back on the first entry, MY.
        shadowOf(my).pushEntryToHistory(MY);
        shadowOf(my).pushEntryToHistory("http://app.shop.example/index.php/My/detail");
        fragment(main, MyFragment.class).getView().findViewById(R.id.back_iv).performClick();
        assertEquals(MY, my.getUrl());
    }

    @Test
    public void updateTabEventReloadsOnlyThatTab() {
        openTabs("u42");
        // Both other tabs are moved elsewhere first, so a reload shows up as the URL changing
        // back; only money, index 3, must return.
        for (int id : new int[] {R.id.wv_shoutu, R.id.wv_money}) {
            ((WebView) main.findViewById(id)).loadUrl("http://app.shop.example/elsewhere");
        }
        Event.UpdateTabEvent event = new Event.UpdateTabEvent();
        event.setTabIndex(3);
        // No idle follows the post, so the test expects the reload to happen during post itself.
        EventBus.getDefault().post(event);
        assertEquals(MONEY, url(R.id.wv_money));
        assertEquals("http://app.shop.example/elsewhere", url(R.id.wv_shoutu));
    }

    /** Starts the app and waits for a new notice pop-up. */
    private Dialog notice(Dialog last) {
        // Each call relaunches through openTabs, so a second notice in one test comes from a fresh
        // activity.
        openTabs("u42");
        // A dialog counts only if it differs from last and holds the notice image view, which
        // skips the dialog already seen and any other dialogs.
        waitFor("notice", () -> ShadowDialog.getLatestDialog() != last
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_imgurl) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void noticeShowsImageOpensBrowserAndCloses() {
        Dialog d = notice(null);
        ImageView img = d.findViewById(R.id.dialog_imgurl);
        // the wide notice image, not the square placeholder
        waitFor("notice image", () -> img.getDrawable() != null
                && img.getDrawable().getIntrinsicWidth() > img.getDrawable().getIntrinsicHeight());
        img.performClick();
        // Clicking the image starts a page with the notice url extra and dismisses the dialog.
        Intent open = nextStartedActivity();
        assertEquals("http://app.shop.example/notice", open.getStringExtra("url"));
        assertFalse(d.isShowing());
        d = notice(d);
        d.findViewById(R.id.dialog_close).performClick();
        assertFalse(d.isShowing());
        // Closing the notice must start nothing.
        assertNull(nextStartedActivity());
    }

    @Test
    public void noticeOfTypes2And3SwitchesTab() {
        JSONObject data = BackendServer.data().getJSONObject("notification");
        // fluentPut returns the object so put can chain; type 3 with tabIndex 1 must show the task
        // tab loading the notice url plus /uid/u42.
        data.fluentPut("type", "3").put("tabIndex", "1");
        notice(null).findViewById(R.id.dialog_imgurl).performClick();
        idle();
        assertFalse(fragment(main, TaskFragment.class).isHidden());
        assertEquals("http://app.shop.example/notice/uid/u42", url(R.id.wv_shoutu));
        data.fluentPut("type", "2").put("tabIndex", "3");
        // The previous dialog is passed so the wait skips it and takes the new notice.
        notice(ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_imgurl).performClick();
        idle();
        assertFalse(fragment(main, MoneyFragment.class).isHidden());
        // Type 2 with tabIndex 3 shows the money tab, which reloads its own MONEY URL rather than
        // the notice url.
        assertEquals(MONEY, url(R.id.wv_money));
    }
}
