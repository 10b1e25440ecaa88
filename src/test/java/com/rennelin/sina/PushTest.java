/*
 * Covers the push path from timer tick to notification to opened screen. A time-tick broadcast
 * starts PushService only once a uid is stored. The service asks the backend for a push, posts a
 * notification and saves the push's notify id. The notification's link opens MainActivity, which
 * forwards to the activity named in the link. Other tests edit BackendServer.data() so that the
 * request fails, finds no push, repeats the notify id, or returns a type "1" push whose link shows
 * a dialog instead of starting an activity.
 */
package com.rennelin.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.activity.DownloadActivity;
import com.rennelin.sina.activity.MainActivity;
import com.rennelin.sina.service.PushService;
import com.rennelin.sina.tool.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTestBase {
    /**
     * Both fields are built per test instance; notes lets posted notifications be read back by id.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Creating the service starts the request. The helper returns once the service stops itself,
     * which happens after a success, a 404 and a failed request alike.
     */
    private void runPush() {
        PushService service = Robolectric.buildService(PushService.class).create().get();
        waitFor("push answered", () -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * The shadow of the notification's PendingIntent returns the intent it wraps.
     */
    private static Intent link(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void tickWithUidStartsPushServiceThatPostsNotification() throws Exception {
        // No uid is stored yet, so the tick must start nothing; the sleep gives a late start time
        // to appear before that is asserted.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedService());

        SharePreferenceUtil.setValue(app, "uid", "42");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Intent[] started = new Intent[1];
        waitFor("PushService started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(PushService.class.getName(), started[0].getComponent().getClassName());

        // Resetting to 0 lets the test see the service record a new submit time.
        MyApp.lastSubmitTime.setTime(0);
        Robolectric.buildService(PushService.class, started[0]).create();
        waitFor("notification", () -> notes.getNotification(1007) != null);
        assertTrue(MyApp.lastSubmitTime.getTime() > 0);
        Notification n = notes.getNotification(1007);
        assertEquals("今日高价文章", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("分享这篇文章可得0.30元", n.extras.getString(Notification.EXTRA_TEXT));
        // The link uses the share scheme and the funcmessage host, with the target activity class
        // as path. Each article field is URL-encoded as a query parameter, and the link ends in
        // "#".
        assertEquals("share://funcmessage/com.rennelin.sina.activity.BrowserActivity?type=2"
                + "&url=" + Uri.encode("http://app.articles.example/index.php/Article/show/id/103") + "&title=" + Uri.encode("今日高价文章")
                + "&price=0.30&cid=22&imgurl=" + Uri.encode("http://api.feed.example/thumb.png")
                + "&shareurl=" + Uri.encode("http://app.articles.example/share/103") + "&url1=" + Uri.encode("http://app.articles.example/qq/103")
                + "&desc=" + Uri.encode("新人专享：分享就能领红包（摘要）") + "&tab_index=0#",
                link(n).getDataString());
        // The saved notify id "7" is what later stops a push with the same id from being posted
        // again.
        assertEquals("7", SharePreferenceUtil.getString(app, "notifyid"));
    }

    @Test
    public void pushLinkOpensMainActivityWhichOpensBrowserWithExtras() {
        runPush();
        Intent view = link(notes.getNotification(1007));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The package manager resolves this VIEW link to MainActivity, so MainActivity's intent
        // filter claims the share link.
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        // MainActivity turns each query parameter into a string extra on the BrowserActivity
        // intent, decoded back to the plain values.
        launch(MainActivity.class, view);
        Intent browser = nextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        Bundle e = browser.getExtras();
        assertEquals("http://app.articles.example/index.php/Article/show/id/103", e.getString("url"));
        assertEquals("今日高价文章", e.getString("title"));
        assertEquals("0.30", e.getString("price"));
        assertEquals("22", e.getString("cid"));
        assertEquals("http://api.feed.example/thumb.png", e.getString("imgurl"));
        assertEquals("http://app.articles.example/share/103", e.getString("shareurl"));
        assertEquals("http://app.articles.example/qq/103", e.getString("url1"));
        assertEquals("新人专享：分享就能领红包（摘要）", e.getString("desc"));
        assertEquals("0", e.getString("tab_index"));
        // The same link naming DownloadActivity as its path starts no activity.
        launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(view.getDataString()
                .replace(BrowserActivity.class.getName(), DownloadActivity.class.getName()))));
        assertNull(nextStartedActivity());
    }

    @Test
    public void failedPushRequestStillStopsTheService() {
        BackendServer.data().put("pushes", "x"); // the stand-in answers 500
        // No notification is posted, yet runPush still returns, so the service stopped itself
        // after the failed request.
        runPush();
        assertEquals(0, notes.size());
    }

    @Test
    public void noPushOrSameNotifyIdPostsNothingAndTypeOneLinkShowsDialog() {
        JSONArray pushes = BackendServer.data().getJSONArray("pushes");
        JSONObject push = pushes.getJSONObject(0);
        // The saved push object is put back afterwards, so the next run finds it again.
        pushes.clear(); // status 404
        runPush();
        assertEquals(0, notes.size());
        pushes.add(push);
        runPush();
        Notification first = notes.getNotification(1007);
        // The third run sees the same notify id and posts nothing new: the old Notification object
        // is still the one held for id 1007.
        runPush();
        assertSame(first, notes.getNotification(1007));

        // The notification id follows the notify id: "7" gave 1007, so "8" gives 1008, and the
        // earlier notification stays posted beside it.
        push.put("notifyId", "8");
        push.put("type", "1");
        push.put("artTitle", "系统通知");
        // In Java source this is a backslash followed by n, not a newline; the dialog must show a
        // real line break in its place.
        push.put("dest", "第一行\\n第二行");
        runPush();
        assertEquals(2, notes.size());
        launch(MainActivity.class, link(notes.getNotification(1008)));
        // the article tab's waiting dialog comes later
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof CustomDialog).findFirst().get();
        assertTrue(d.isShowing());
        assertEquals("系统通知", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("第一行\n第二行", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals("知道了", ((TextView) d.findViewById(R.id.dialog_left)).getText().toString());
        // A type "1" link shows a single-button dialog and starts no activity.
        assertEquals(View.GONE, d.findViewById(R.id.dialog_right).getVisibility());
        assertNull(nextStartedActivity());
    }
}
