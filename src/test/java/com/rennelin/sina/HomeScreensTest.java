/*
 * Drives the ad splash screen, the download service it can start, and the home-background waiting
 * screen under Robolectric, and checks them against the backend's fixture data. Every ad is
 * launched through one helper with a three-second countdown and one fixed link. The ad type extra
 * decides what an image tap does: "0" downloads the link, "1" opens it in BrowserActivity, and "2"
 * hands it to an outside browser. The download tests then run DownloadService by hand on the
 * intent the ad screen started, and check the saved file, the installer intent and the service's
 * self-stop.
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
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.activity.HomeAdsActivity;
import com.rennelin.sina.activity.HomeBgActivity;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.update.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreensTest extends AppTestBase {
    /**
     * Used as the ad link for every ad: the tests compare the started intents' url extras and data
     * with it, and the download test expects its body to equal stubs/backend/files/app.apk.
     */
    private static final String APK = "http://api.feed.example/app.apk";

    /**
     * Only the type differs between tests; the other extras stay fixed, so the countdown always
     * starts at "3" and the browser title is always the same.
     */
    private HomeAdsActivity ads(String type) {
        return launch(HomeAdsActivity.class, new Intent().putExtra("ads_img", "api.feed.example/thumb.png")
                .putExtra("ads_url", APK).putExtra("ads_time", "3").putExtra("ads_type", type)
                .putExtra("ads_title", "广告"));
    }

    /**
     * Every way of leaving the ad screen must finish it with RESULT_OK: countdown, skip text,
     * title bar and image tap.
     */
    private static void assertFinishedOk(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void adShowsImageCountsDownAndFinishes() {
        HomeAdsActivity a = ads("1");
        ImageView image = a.findViewById(R.id.ads_iv);
        TextView skip = a.findViewById(R.id.ads_tv);
        // The image arrives asynchronously as a Glide drawable, so it is awaited before the clock
        // is advanced.
        waitFor("ad image", () -> image.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(View.GONE, a.findViewById(R.id.tl_title).getVisibility());
        // Each one-second idle runs one countdown step, 3 to 2 to 1 to 0. The title bar becomes
        // visible after the first step, and the screen finishes only at 0, after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过: 2", skip.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tl_title).getVisibility());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过: 1", skip.getText().toString());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过: 0", skip.getText().toString());
        assertFinishedOk(a);
    }

    @Test
    public void skipTextAndTitleBarFinishAtOnce() {
        // A fresh activity is needed for each view because the first click already finishes the
        // screen.
        for (int id : new int[] {R.id.ads_tv, R.id.tl_title}) {
            HomeAdsActivity a = ads("1");
            a.findViewById(id).performClick();
            assertFinishedOk(a);
            // Closing early through skip or title bar must not open the ad's link.
            assertNull(nextStartedActivity());
        }
    }

    @Test
    public void adTypeZeroDownloadsFileAndHandsItToInstaller() throws Exception {
        HomeAdsActivity a = ads("0");
        a.findViewById(R.id.ads_iv).performClick();
        assertFinishedOk(a);
        // With type "0" the tap starts a service, not an activity.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(APK, start.getStringExtra("download_url"));
        assertEquals("download_file", start.getStringExtra("filename"));

        // The test builds DownloadService itself from the captured intent and calls onStartCommand
        // with flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        // The service saves the download under its external cache dir, using the filename extra as
        // the name.
        File file = new File(service.getExternalCacheDir(), "download_file");
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda hand the installer intent out, because lambdas can
        // only capture effectively final locals.
        waitFor("installer", () -> (install[0] = nextStartedActivity()) != null);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/app.apk")), Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri uri = install[0].getData();
        assertEquals("content", uri.getScheme());
        // The installer gets a content URI from the app's file provider authority, with a path
        // ending in the saved file's absolute path, and it needs the read grant flag to open it.
        assertEquals("com.rennelin.sina.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(file.getAbsolutePath()));
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedDownloadIsNotHandedOn() {
        // The backend does not serve this URL. The service must still stop itself and must never
        // launch the installer.
        Intent start = new Intent().putExtra("download_url", "http://api.feed.example/none.apk").putExtra("filename", "download_file");
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        waitFor("stop", () -> shadowOf(service).isStoppedBySelf());
        assertNull(nextStartedActivity());
    }

    @Test
    public void adTypeOneOpensBrowserAndTypeTwoAnOutsideBrowser() {
        HomeAdsActivity a = ads("1");
        a.findViewById(R.id.ads_iv).performClick();
        assertFinishedOk(a);
        Intent browser = nextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(APK, browser.getStringExtra("url"));
        assertEquals("广告", browser.getStringExtra("title"));

        // The variable is reused for type "2", whose intent has no component and is left for the
        // system to resolve as a browsable VIEW.
        a = ads("2");
        a.findViewById(R.id.ads_iv).performClick();
        assertFinishedOk(a);
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(APK), view.getData());
        assertNull(view.getComponent());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void waitingScreenClosesOnHomeBgEvent() throws Exception {
        HomeBgActivity a = launch(HomeBgActivity.class, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        // The progress dialog carries a custom layout holding the rotateloading view.
        assertTrue(dialog.findViewById(R.id.rotateloading) != null);
        // The event is posted from a thread other than the main thread. After join returns the
        // post is done, but the dismissal is still awaited, because the activity must then close
        // its dialog and finish.
        Thread poster = new Thread(() -> EventBus.getDefault().post(new Event.HomeBgEvent()));
        poster.start();
        poster.join();
        waitFor("dismiss", () -> !dialog.isShowing());
        assertTrue(a.isFinishing());
    }
}
