/*
 * Drives the JavaScript bridges of the browser and article-detail screens the way page scripts
 * would. Each test stores uid "u42" and opens MainActivity on its second tab. It then calls the
 * task web view's bridge to start the target screen and launches that screen from the started
 * intent. From there the tests call the target's bridge methods or web clients directly. They
 * check the started intents, loaded URLs, dialogs and fragment visibility; app URLs are expected
 * to end in "/uid/u42".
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennelin.sina.activity.ArtDetailActivity;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.activity.MainActivity;
import com.rennelin.sina.frame.MoneyFragment;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** The browser's and the article detail's bridges. */
public class BridgeTest extends AppTestBase {
    /**
     * Prefix of the data URI that openQQ starts; the group key passed to the bridge is appended to
     * it.
     */
    static final String QQ = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
    /**
     * Page the detail screen is expected to load for article 101 under uid u42.
     */
    private static final String READ = "http://app.articles.example/index.php/Article/read/id/101/uid/u42";
    /**
     * Kept so tests can inspect the task and money tabs after the opened screen acts on them.
     */
    private MainActivity main;

    /** Opens the screen that the task tab's page asks for. */
    private <T extends Activity> T fromTaskTab(Class<T> type, String method, Object... args) throws Exception {
        // Stored before launch so the URLs the screens build carry the uid.
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), "uid", "u42");
        main = launch(MainActivity.class, new Intent());
        // Child 1 of the tab bar opens the task tab holding wv_shoutu.
        children(main.findViewById(R.id.main_tabs)).get(1).performClick();
        // Lets the tab switch's posted work finish before the bridge is looked up on that web
        // view.
        idle();
        callBridge(main.findViewById(R.id.wv_shoutu), method, args);
        // Robolectric only records the started intent, so the target screen is built from it here.
        return launch(type, nextStartedActivity());
    }

    private BrowserActivity browser() throws Exception {
        // Passes a relative path; the browser is expected to build the full app URL from it.
        return fromTaskTab(BrowserActivity.class, "openWebH5", "index.php/Task/detail", "任务");
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    @Test
    public void webFinishClosesPageAndReloadsTaskTab() throws Exception {
        BrowserActivity b = browser();
        WebView task = main.findViewById(R.id.wv_shoutu);
        // Loads another page first, so the final check proves webFinish reloaded the task index
        // rather than leaving the last URL.
        task.loadUrl("http://app.sample.example/other");
        callBridge(web(b), "webFinish");
        assertTrue(b.isFinishing());
        assertEquals("http://app.sample.example/index.php/Task/index/uid/u42", shadowOf(task).getLastLoadedUrl());
    }

    @Test
    public void bridgeOpensDetailQqGroupTabAndNewPage() throws Exception {
        BrowserActivity b = browser();
        callBridge(web(b), "artDetail", "103");
        Intent detail = nextStartedActivity();
        assertEquals(ArtDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("id"));
        callBridge(web(b), "openQQ", "kGroup");
        assertEquals(QQ + "kGroup", nextStartedActivity().getDataString());
        // Tab "3" is expected to reveal MoneyFragment and load the given URL with the uid
        // appended.
        callBridge(web(b), "changeTab", "3", "http://app.shop.example/money/new");
        idle();
        assertFalse(fragment(main, MoneyFragment.class).isHidden());
        WebView money = main.findViewById(R.id.wv_money);
        assertEquals("http://app.shop.example/money/new/uid/u42", shadowOf(money).getLastLoadedUrl());
        // Opening a new page finishes the current browser and starts a fresh one, which is
        // launched next to read its URL.
        callBridge(web(b), "openWebH5", "http://app.shop.example/help", "帮助");
        assertTrue(b.isFinishing());
        BrowserActivity next = launch(BrowserActivity.class, nextStartedActivity());
        assertEquals("http://app.shop.example/help/uid/u42", shadowOf(web(next)).getLastLoadedUrl());
    }

    @Test
    public void shareOpensDialogForThatContent() throws Exception {
        // Only QQ is installed, so the dialog hides the first option, and the third option starts
        // the QQ share.
        installApp("com.tencent.mobileqq");
        BrowserActivity b = browser();
        // Arguments are the article id, title, description, image URL, share URL, the URL that the
        // QQ share carries, and a type string.
        callBridge(web(b), "share", "103", "红包", "领红包", "http://api.feed.example/thumb.png",
                "http://app.articles.example/share/103", "http://app.articles.example/qq/103", "2");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.share_select1).getVisibility());
        d.findViewById(R.id.share_select3).performClick();
        IntentForResult qq = shadowOf(b).getNextStartedActivityForResult();
        // The QQ share is started for result with request code 10103 and carries the third URL as
        // its target.
        assertEquals(10103, qq.requestCode);
        assertEquals("http://app.articles.example/qq/103", qq.intent.getStringExtra("umeng.share.target_url"));
    }

    /** The device's media provider: the platform has it scan the camera's output file. */
    private static void mediaProvider() {
        // Its call answers any method by returning the given path as a file URI under
        // EXTRA_STREAM; the other operations return nothing.
        ContentProvider media = new ContentProvider() {
            public Bundle call(String method, String path, Bundle in) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                return out;
            }
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        // Registering under the authority "media" routes MediaStore calls through the content
        // resolver to this provider.
        info.authority = "media";
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    @Test
    public void fileChooserOffersCameraAndGalleryAndAnswersThePage() throws Exception {
        mediaProvider();
        // Makes the package manager resolve an image-capture intent, so the chooser adds a camera
        // intent to its initial intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        BrowserActivity b = browser();
        // One-element box that the lambda can write into, so the test sees what the page's
        // callback received.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> got[0] = uris;
        shadowOf(web(b)).getWebChromeClient().onShowFileChooser(web(b), page, null);
        IntentForResult chooser = shadowOf(b).getNextStartedActivityForResult();
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", gallery.getType());
        // The first initial intent is the camera one, aimed at the resolved package.
        Intent shot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.camera", shot.getPackage());
        // a camera shot answers without data: the page gets the camera's output file
        shadowOf(b).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // A result with no data is expected to hand the page the camera intent's EXTRA_OUTPUT URI.
        assertArrayEquals(new Uri[] {shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, got[0]);
        // Each answer uses up the page's callback, so the chooser is opened again before each
        // further result.
        shadowOf(web(b)).getWebChromeClient().onShowFileChooser(web(b), page, null);
        Uri picked = Uri.parse("content://media/external/images/7");
        shadowOf(b).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, got[0]);
        // a cancelled chooser hands the page nothing
        shadowOf(web(b)).getWebChromeClient().onShowFileChooser(web(b), page, null);
        shadowOf(b).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result sets the page's value to null rather than leaving the earlier array.
        assertNull(got[0]);
    }

    @Test
    public void artDetailLoadsArticleShowsTitleAndGoesBack() throws Exception {
        ArtDetailActivity d = fromTaskTab(ArtDetailActivity.class, "artDetail", "101");
        WebView w = d.findViewById(R.id.wv_artdetail);
        // The detail screen builds its URL from the article id and the stored uid.
        assertEquals(READ, shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "春节回家");
        assertEquals("春节回家", ((TextView) d.findViewById(R.id.tv_detail)).getText().toString());
        boolean[] answered = new boolean[1];
        // The alert handler must return true and confirm the JsResult itself, or the page's script
        // would stay blocked.
        assertTrue(shadowOf(w).getWebChromeClient().onJsAlert(w, READ, "已收藏", new JsResult(r -> answered[0] = true)));
        assertTrue(answered[0]);
        // links within the site stay; another site opens in the outside browser, away from the bridge
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://app.articles.example/index.php/Article/read/id/102"));
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://other.example/page"));
        Intent outside = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/page", outside.getDataString());
        d.findViewById(R.id.iv_back).performClick();
        assertTrue(d.isFinishing());
        // The first instance finished, so a new one is launched from the same intent to check the
        // bridge's toBack.
        d = launch(ArtDetailActivity.class, d.getIntent());
        callBridge(d.findViewById(R.id.wv_artdetail), "toBack");
        assertTrue(d.isFinishing());
    }

    @Test
    public void artDetailShareStoresFieldsAndShareViewSendsAction() throws Exception {
        ArtDetailActivity d = fromTaskTab(ArtDetailActivity.class, "artDetail", "101");
        callBridge(d.findViewById(R.id.wv_artdetail), "share", "101", "标题", "描述",
                "http://api.feed.example/thumb.png", "http://app.articles.example/share/101", "http://app.articles.example/qq/101");
        // The bridge's share stores its fields in XUtil's static share fields rather than opening
        // a dialog.
        assertEquals("标题", XUtil.share_title);
        assertEquals("http://app.articles.example/qq/101", XUtil.share_url1);
        d.findViewById(R.id.detail_share).performClick();
        IntentForResult sent = shadowOf(d).getNextStartedActivityForResult();
        // The share view starts its action for result with code 1001 and passes the page's URL,
        // not a share URL, as "data".
        assertEquals(1001, sent.requestCode);
        assertEquals("com.sharehelp.action", sent.intent.getAction());
        assertEquals(READ, sent.intent.getStringExtra("data"));
    }
}
