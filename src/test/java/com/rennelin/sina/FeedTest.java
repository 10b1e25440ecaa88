/*
 * Exercises the main feed: category tabs and article pages loaded from the backend, the category
 * dropdown, pull-to-refresh paging, the version check, and the update download. start() waits
 * until four tabs and ten rows are shown. Rows are read through the first child of content_list.
 * pull() calls the refresh layout's private listener by reflection, standing in for a swipe
 * gesture. The download helper runs DownloadService directly and waits until the service stops
 * itself.
 */
package com.rennelin.sina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.activity.DownloadActivity;
import com.rennelin.sina.activity.MainActivity;
import com.rennelin.sina.base.BaseActivity;
import com.rennelin.sina.frame.PakageFragment;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.rennelin.sina.update.DownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTestBase {
    private MainActivity main;

    private void start() {
        main = launch(MainActivity.class, new Intent());
        // Both counts are needed: tabs and the first page arrive from separate requests.
        waitFor("feed", () -> tabs().getChildCount() == 4 && items().getChildCount() == 10);
    }

    private ViewGroup tabs() {
        return main.findViewById(R.id.list_tab);
    }

    private ViewGroup items() {
        // Rows sit inside the first child of content_list, not directly under it.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.content_list)).getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String title(int i) {
        return text(items().getChildAt(i), R.id.content_list_title);
    }

    private void waitForList(int count, String firstTitle) {
        // Also checks the first title, so an older list of the same length does not satisfy the
        // wait.
        waitFor(count + " articles", () -> items().getChildCount() == count && title(0).equals(firstTitle));
    }

    private static Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog with a draft_ok button counts as the update dialog; anything else
        // gives null.
        return d != null && d.isShowing() && d.findViewById(R.id.draft_ok) != null ? d : null;
    }

    private void pull(SwipyRefreshLayoutDirection direction) throws Exception {
        // The layout offers no public way to fire its listener, so the private field is read and
        // invoked with the chosen direction.
        Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) f.get(main.findViewById(R.id.swipe_refresh))).onRefresh(direction);
    }

    @Test
    public void feedShowsCategoryTabsAndFirstPage() {
        start();
        String[] names = {"热门推荐", "高价任务", "生活百科", "科技资讯"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) tabs().getChildAt(i)).getText().toString());
        }
        View first = items().getChildAt(0);
        assertEquals("转发这篇文章，每次阅读都有收益", title(0));
        // The first row hides its read count, while the second row shows "194".
        assertEquals(View.GONE, first.findViewById(R.id.content_read_num).getVisibility());
        assertEquals("点击分享赚0.30", text(first, R.id.content_read_jifen));
        View second = items().getChildAt(1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.content_read_num).getVisibility());
        assertEquals("194", text(second, R.id.content_read_num));
        assertEquals("早睡早起真的对身体好吗", title(5));
    }

    @Test
    public void tabAndDropDownMenuLoadTheirCategory() {
        start();
        // Tab 2 loads five articles priced 0.10.
        tabs().getChildAt(2).performClick();
        waitForList(5, "早睡早起真的对身体好吗");
        assertEquals("点击分享赚0.10", text(items().getChildAt(0), R.id.content_read_jifen));

        main.findViewById(R.id.add_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(4, menu.getAdapter().getCount());
        assertEquals("科技资讯", menu.getAdapter().getItem(3));
        // Position 3 in the menu selects the fourth category, which has four articles. The tab of
        // the same index is expected to become selected, and the popup to close.
        menu.performItemClick(null, 3, 3);
        waitForList(4, "国产手机的新系统体验");
        assertTrue(tabs().getChildAt(3).isSelected());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void pullUpAddsNextPagePullDownReloadsFirst() throws Exception {
        start();
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        // Page 2 adds four rows to the ten already shown.
        waitFor("page 2", () -> items().getChildCount() == 14);
        assertEquals("转发这篇文章，每次阅读都有收益", title(0));
        assertEquals("电动车冬季续航实测", title(13));
        pull(SwipyRefreshLayoutDirection.TOP);
        // Pulling down replaces the list with page 1 again.
        waitForList(10, "转发这篇文章，每次阅读都有收益");
        // a menu choice after a pull-up starts the category at page 1
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("page 2 again", () -> items().getChildCount() == 14);
        main.findViewById(R.id.add_more).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
        waitForList(4, "国产手机的新系统体验");
    }

    @Test
    public void failedPullUpStopsSpinnerAndKeepsPage() throws Exception {
        start();
        SwipyRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        JSONArray articles = BackendServer.data().getJSONArray("articles");
        // With articles replaced by a string, the backend answers 500.
        BackendServer.data().put("articles", "x"); // the stand-in answers 500
        // Turned on by hand so the wait can prove that the failed request turns the spinner off.
        swipe.setRefreshing(true);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("spinner stopped", () -> !swipe.isRefreshing());
        BackendServer.data().put("articles", articles);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        // Once the data is restored, a pull-up still yields page 2, so the failed attempt did not
        // advance the page number.
        waitFor("page 2", () -> items().getChildCount() == 14);
    }

    @Test
    public void base64OfTheUidRoundTripsAnyText() {
        String s = "用户42:ZZ$$";
        // The encoding is compared with a fixed expected string, then decoded back to the input.
        assertEquals("55So5oi3NDI6WlokJA==", BaseActivity.base64Encode(s));
        assertEquals(s, BaseActivity.Base64.decode(BaseActivity.base64Encode(s)));
    }

    @Test
    public void statusOtherThan200ShowsInfo() {
        start();
        JSONArray categories = BackendServer.data().getJSONArray("categories");
        // Removing this category makes the request for tab 3 get a status other than 200. The
        // toast appears, and the ten shown rows stay.
        categories.remove(2);
        tabs().getChildAt(3).performClick();
        waitFor("toast", () -> "没有这个分类".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, items().getChildCount());
    }

    @Test
    public void clickingArticleOpensBrowserWithItsPage() {
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), "uid", "u42");
        start();
        items().getChildAt(1).performClick();
        Intent started = nextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        BrowserActivity browser = launch(BrowserActivity.class, started);
        WebView page = browser.findViewById(R.id.webView);
        // Row 1 is article 102; its URL gets the stored uid appended.
        assertEquals("http://app.articles.example/index.php/Article/show/id/102/uid/u42", shadowOf(page).getLastLoadedUrl());
        assertEquals("高价文章：春节回家的十个小窍门", text(browser.getWindow().getDecorView(), R.id.title_tv));
        assertEquals("每好友阅读 +0.30", text(browser.getWindow().getDecorView(), R.id.share_text));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.share_btn).getVisibility());
        assertEquals("102", started.getStringExtra("id"));
    }

    @Test
    public void newerEditionConfirmDownloadsAndInstalls() throws Exception {
        // Edition 2 is taken as newer than the installed app, so the dialog appears.
        BackendServer.data().getJSONObject("edition").put("number", 2);
        start();
        waitFor("update dialog", () -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("1.修复问题\n2.提升速度", text(dialog.getWindow().getDecorView(), R.id.title_tv));
        dialog.findViewById(R.id.draft_ok).performClick();
        assertFalse(dialog.isShowing());
        // Confirming stores the APK URL before starting DownloadActivity.
        assertEquals("http://api.feed.example/app.apk", SharePreferenceUtil.getString(main, "APKURL"));

        Intent download = nextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        launch(DownloadActivity.class, download);
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), serviceIntent.getComponent().getClassName());
        DownloadService service = download(serviceIntent);
        // The file the service wrote under its external cache directory.
        File apk = new File(service.getExternalCacheDir(), "update.apk");
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI maps the absolute file path under the provider's "root" path.
        assertEquals("content://com.rennelin.sina.fileprovider/root" + apk.getAbsolutePath(), install.getData().toString());
        // The installed file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/app.apk")), Files.readAllBytes(apk.toPath()));

        // a failed download hands nothing to the installer
        download(serviceIntent.putExtra("download_url", "http://api.feed.example/none.apk"));
        // The failed download starts no activity.
        assertNull(nextStartedActivity());
    }

    private static DownloadService download(Intent intent) {
        // Start id 1; the service later stops itself with this id once the download ends.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // isStoppedBySelf turns true only after the main-thread Runnable has run, so any install
        // has been started by then.
        waitFor("download end", () -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void forcedUpdateConfirmDownloadsAndKeepsTabs() {
        JSONObject edition = BackendServer.data().getJSONObject("edition");
        edition.put("number", 2);
        // A forced update; confirming still starts the download screen.
        edition.put("mustdownload", 1);
        start();
        waitFor("update dialog", () -> updateDialog() != null);
        // its cancel button would call System.exit(0)
        updateDialog().findViewById(R.id.draft_ok).performClick();
        assertEquals(DownloadActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        tabs().getChildAt(3).performClick();
        // Tabs keep loading after a forced-update confirm.
        waitForList(4, "国产手机的新系统体验");
    }

    @Test
    public void noDialogUnlessNewerAndOptionalCancelStopsChecks() throws Exception {
        start();
        Field desc = PakageFragment.class.getDeclaredField("version_desc");
        desc.setAccessible(true);
        PakageFragment feed = fragment(main, PakageFragment.class);
        // version_desc turns non-empty once the edition answer has arrived. The idle then lets any
        // dialog show before the null check.
        waitFor("edition answer", () -> !"".equals(getQuiet(desc, feed)));
        idle();
        assertNull(updateDialog());

        BackendServer.data().getJSONObject("edition").put("number", 2);
        // Switching tab runs the version check again, now against edition 2.
        tabs().getChildAt(1).performClick();
        waitFor("update dialog", () -> updateDialog() != null);
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.draft_cancel).performClick();
        // An optional cancel sets isMustUpdate, which the rest of the test relies on to skip
        // further checks.
        assertTrue(XUtil.isMustUpdate);
        assertFalse(dialog.isShowing());
        assertNull(nextStartedActivity());

        // checkVersion would clear APKURL first
        SharePreferenceUtil.setValue(main, "APKURL", "kept");
        tabs().getChildAt(2).performClick();
        // The value is unchanged, so this tab switch ran no version check.
        assertEquals("kept", SharePreferenceUtil.getString(main, "APKURL"));
        waitForList(5, "早睡早起真的对身体好吗");
    }

    /**
     * Wraps the checked exception so the field can be read inside a BooleanSupplier.
     */
    private static Object getQuiet(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
