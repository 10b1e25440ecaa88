/*
 * Checks MainActivity's start state and its bottom-tab switching. At start it expects four bottom
 * tabs, the article fragment shown and no task fragment, and then four categories and ten articles
 * loaded from the backend. The second test drives the change-tab broadcast and expects the task
 * fragment to be created, shown and loading the given address. When the user leaves the tab and
 * comes back, the same fragment and WebView must be shown again, not replaced.
 */
package com.rennelin.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennelin.sina.activity.MainActivity;
import com.rennelin.sina.frame.PakageFragment;
import com.rennelin.sina.frame.TaskFragment;
import com.rennelin.sina.tool.XUtil;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsArticleTabWithCategoriesAndArticles() {
        MainActivity activity = launch(MainActivity.class, new Intent());
        ViewGroup bottom = activity.findViewById(R.id.main_tabs);
        assertEquals(4, bottom.getChildCount());
        assertFalse(fragment(activity, PakageFragment.class).isHidden());
        // No TaskFragment exists until its tab is first chosen.
        assertNull(fragment(activity, TaskFragment.class));
        ViewGroup tabs = activity.findViewById(R.id.list_tab);
        waitFor("categories", () -> tabs.getChildCount() == 4);
        assertEquals("热门推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("高价任务", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The article rows live in the first child of content_list, not in content_list itself.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_list)).getChildAt(0);
        waitFor("articles", () -> list.getChildCount() == 10);
    }

    @Test
    public void changeTabBroadcastSwitchesTabAndLoadsItsUrl() {
        MainActivity activity = launch(MainActivity.class, new Intent());
        // Position arrives as the string "1" and selects the task tab; url is the page that tab
        // must load.
        activity.sendBroadcast(new Intent("com.rennelin.mychangetab").putExtra("position", "1").putExtra("url", "http://app.sample.example/task/new"));
        idle();
        TaskFragment task = fragment(activity, TaskFragment.class);
        assertFalse(task.isHidden());
        assertTrue(fragment(activity, PakageFragment.class).isHidden());
        WebView page = task.getView().findViewById(R.id.wv_shoutu);
        // The page loads the broadcast URL with "/uid/" appended and nothing after it.
        assertEquals("http://app.sample.example/task/new/uid/", shadowOf(page).getLastLoadedUrl());
        // The broadcast URL does not replace XUtil.tabTask_url, which still holds the task index
        // address.
        assertEquals("http://app.sample.example/index.php/Task/index", XUtil.tabTask_url);

        ((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
        ((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        // Switching to tab 0 and back to tab 1 must keep the fragment and its WebView; both are
        // checked by identity, not by equality.
        idle();
        assertSame(task, fragment(activity, TaskFragment.class));
        assertFalse(task.isHidden());
        assertSame(page, task.getView().findViewById(R.id.wv_shoutu));
    }
}
