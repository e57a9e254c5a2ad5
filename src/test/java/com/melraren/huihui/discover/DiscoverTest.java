/*
 * Drives the discover tab of MainActivity: the article list for the current language, the type
 * tabs shown only for Chinese, the load-more footer, pull to refresh, and the detail screen a row
 * opens. showDiscoverTab builds a fresh main screen and clicks the tab for each case. articles
 * excludes the footer from the adapter count, and drag feeds a pull gesture as raw touch events.
 * RichContentLayout is checked on its own with a list of text and image segments.
 */
package com.melraren.huihui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.DiscoverDetailActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.Discover;
import com.melraren.huihui.widget.LoadMoreListView;
import com.melraren.huihui.widget.RichContentLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The discover tab: the articles for the language, the Chinese type tabs, load more, pull to refresh, an article. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void theTabListsTheArticlesOfTheLanguageWithTheServersCoversAndForChineseItsTypeTabs() {
        TestServer.use();
        MainActivity main = showDiscoverTab();
        LoadMoreListView list = (LoadMoreListView) main.findViewById(R.id.list_discovers);
        // The default language lists five articles.
        assertEquals(5, articles(list));
        ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.img_iv);
        // Covers load asynchronously from the server, so the test waits for the first drawable.
        TestServer.idleUntil(() -> cover.getDrawable() != null);
        assertEquals(View.GONE, main.findViewById(R.id.type_hsv).getVisibility());

        AppSettings.setLanguage("zh");
        // A new main screen is needed for the language change to take effect on the tab.
        main = showDiscoverTab();
        list = (LoadMoreListView) main.findViewById(R.id.list_discovers);
        GridView types = (GridView) main.findViewById(R.id.gv_type);
        assertEquals(View.VISIBLE, main.findViewById(R.id.type_hsv).getVisibility());
        assertEquals(Arrays.asList("育儿", "备孕", "怀孕"), Arrays.asList(types.getAdapter().getItem(0),
                types.getAdapter().getItem(1), types.getAdapter().getItem(2)));
        // In Chinese there are eight articles before any type is chosen.
        assertEquals(8, articles(list));
        types.performItemClick(types.getChildAt(1), 1, 0);
        // Choosing the second type filters the list to four articles, the first of which has id 1.
        assertEquals(4, articles(list));
        assertEquals(1, ((Discover) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void loadMoreEndsWithTheNoDataTipAndPullToRefreshClearsTheSpinner() {
        MainActivity main = showDiscoverTab();
        LoadMoreListView list = (LoadMoreListView) main.findViewById(R.id.list_discovers);
        // A scroll to the end comes to rest at the footer.
        list.setSelection(articles(list) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting the idle scroll state at the last row triggers load more; with no more data
        // the footer shows the tip and hides its spinner.
        list.onScrollStateChanged(list, LoadMoreListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The footer sits just after the last article, so its position equals the article count.
        View footer = list.getAdapter().getView(articles(list), null, list);
        TextView tip = (TextView) footer.findViewById(R.id.no_comment_tv);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(main.getString(R.string.list_nodata_tips), tip.getText().toString());
        assertEquals(View.GONE, footer.findViewById(R.id.load_layout).getVisibility());
        // The footer is no list item: a tap on it reaches no click handler.
        assertFalse(list.getAdapter().isEnabled(articles(list)));

        // Back at the top, a pull down refreshes.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout_discovers);
        // A 600 px pull from the top starts the refresh spinner.
        drag(refresh, 0, 600);
        assertTrue(refresh.isRefreshing());
        // The layout tells the tab at the end of the spinner's animation, which runs as the screen
        // is drawn (not under Robolectric): the tab clears the spinner.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertFalse(refresh.isRefreshing());
        // The refresh reloads the same five articles.
        assertEquals(5, articles(list));
    }

    @Test
    public void aRowOpensTheArticleWithItsTitleAndTheServersPage() {
        TestServer.use();
        MainActivity main = showDiscoverTab();
        LoadMoreListView list = (LoadMoreListView) main.findViewById(R.id.list_discovers);
        // The second row is the article checked below.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DiscoverDetailActivity.class, intent).setup().get();
        assertEquals("Fever in children", ((TextView) detail.findViewById(R.id.tv_newtitle)).getText());
        String page = shadowOf((WebView) detail.findViewById(R.id.news_content_web)).getLastLoadedUrl();
        // The page is the server's tips page for the article's number in the current language.
        assertEquals(AppConstants.serverUrl + "app/user/toTips.html?num=10&language=en", page);
        // Without an item the screen opens with no page.
        detail = Robolectric.buildActivity(DiscoverDetailActivity.class).setup().get();
        // With no intent extras the web view is never asked to load anything.
        assertEquals(null, shadowOf((WebView) detail.findViewById(R.id.news_content_web)).getLastLoadedUrl());
    }

    @Test
    public void richContentLaysOutItsTextAndPictureSegmentsInOrder() {
        ArrayList<String[]> segments = new ArrayList<>();
        segments.add(new String[]{"text", "one\ntwo"});
        segments.add(new String[]{"img", AppConstants.BASE_URL + "images/tipspic/cover/1.png"});
        segments.add(new String[]{"text", "null"});
        segments.add(new String[]{"img", AppConstants.BASE_URL + "images/tipspic/cover/2.png"});
        RichContentLayout layout = new RichContentLayout(RuntimeEnvironment.getApplication(), segments);
        // Four segments make three views, because a text segment reading "null" adds nothing.
        assertEquals(3, layout.getChildCount());
        // Each single line break in a text segment is doubled.
        assertEquals("one\n\ntwo", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals(0, ((ImageView) layout.getChildAt(1)).getTag());
        // Each image is tagged with its index among the images only, so the second image gets 1
        // although it is the fourth segment.
        assertEquals(1, ((ImageView) layout.getChildAt(2)).getTag());
    }

    private static MainActivity showDiscoverTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The articles in the list, its footer aside. */
    private static int articles(LoadMoreListView list) {
        ListAdapter adapter = list.getAdapter();
        // Footers are counted by the adapter, so they are subtracted; with five articles and one
        // footer the count is six and this returns five.
        return adapter.getCount() - list.getFooterViewsCount();
    }

    private static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // Down, a 100 px move, the move to toY, then up at toY; all are 10 ms apart at x 100, and
        // y is shifted by 100.
        int[] ys = {fromY, fromY + 100, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, 100 + ys[i], 0));
        }
    }
}
