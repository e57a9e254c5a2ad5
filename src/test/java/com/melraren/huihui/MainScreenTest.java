/*
 * Robolectric tests of MainActivity's navigation. Tab buttons and ViewPager pages must stay in
 * step in both directions. Each page's menu button must open the left drawer with the content
 * scaled and shifted, back must close it, and a back with no drawer open must show the exit tip
 * instead of finishing. The drawer slides through its scroller, so settle moves the main looper's
 * clock forward frame by frame and calls computeScroll to finish each slide.
 */
package com.melraren.huihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.melraren.huihui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: its tab bar and pages, the drawer each page opens, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Tab buttons in page order: index i in this array should show page i.
     */
    private static final int[] TABS = {R.id.rb_device, R.id.rb_discover, R.id.rb_hospital, R.id.rb_medicine};

    @Test
    public void aTabShowsItsPageAndAPageChecksItsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp_main);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.mainMenu);
        for (int i = 0; i < TABS.length; i++) {
            // performClick checks the radio button, which must switch the pager to the same index.
            main.findViewById(TABS[i]).performClick();
            assertEquals(i, pages.getCurrentItem());
        }
        // The reverse direction: moving the pager must check the matching tab.
        pages.setCurrentItem(1);
        assertEquals(R.id.rb_discover, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void eachPagesMenuButtonSlidesTheDrawerOpenAndBackClosesItThenWarnsBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer layout's first child is the main content, which the drawer's slide scales and
        // shifts.
        View content = drawer.getChildAt(0);
        for (int i = 0; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            // FragmentPagerAdapter tags each fragment as "android:switcher:" plus the pager ID
            // plus ":" plus the position, so this finds the page shown for tab i.
            View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + i).getView();
            // The first page's menu button has a different ID from the other pages' buttons.
            page.findViewById(i == 0 ? R.id.iv_menu : R.id.iv_left).performClick();
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
            // Fully open, the drawer leaves the content at 80% scale and moved to the right.
            assertEquals(0.8f, content.getScaleX(), 0.01f);
            assertTrue(content.getTranslationX() > 0);

            // While the drawer is open, back only closes it.
            back(main);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
            assertEquals(1f, content.getScaleX(), 0.01f);
        }
        // With nothing open, back must show the exit tip and leave the activity running.
        back(main);
        assertEquals(main.getString(R.string.main_exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Runs the drawer's slide to its end, as drawing each frame would. */
    private static void settle(DrawerLayout drawer) {
        // 100 frames of 16 ms each give the slide 1.6 s of simulated time to finish.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each computeScroll call moves the drawer one step along its scroller, as drawing a
            // frame would.
            drawer.computeScroll();
        }
    }
}
