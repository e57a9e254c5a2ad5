/*
 * Drives the app's start through Robolectric the way the launcher would. launch() checks that the
 * manifest's launcher is LoadingActivity, lets it finish and builds whatever it started, and
 * next() follows one started intent to a built screen. show() and collect() gather and print the
 * visible texts of a screen. The test runs the guide once to reach the main screen, then starts
 * again in the same application state and expects the main screen directly.
 */
package com.melraren.huihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraren.huihui.activity.GuideActivity;
import com.melraren.huihui.activity.LoadingActivity;
import com.melraren.huihui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, as the launcher does it: the first start goes through the guide to the main screen,
 * a later start goes straight there. It prints each screen and its texts, so it is also the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAndLaterStartsGoStraightThere() {
        TestServer.use();
        Activity guide = launch(GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(6, pages.getAdapter().getCount());
        // Page 5 is the last of the six pages, and idling runs the pager's posted work before
        // start_bt is looked up inside it.
        pages.setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewById(R.id.start_bt).performClick();

        MainActivity main = (MainActivity) next(guide, MainActivity.class);
        List<String> texts = show(main);
        for (int tab : new int[]{R.string.main_tab_device, R.string.main_tab_discovery,
                R.string.main_tab_hospital, R.string.main_tab_medicine}) {
            assertTrue(texts.contains(main.getString(tab)));
        }
        assertEquals(4, ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter().getCount());

        // On this second start launch() asserts that LoadingActivity opens MainActivity and no
        // longer the guide.
        launch(MainActivity.class);
    }

    /** Starts the launcher activity of the manifest and follows it to the screen it opens. */
    private Activity launch(Class<? extends Activity> expected) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // LoadingActivity finishes during setup, and the intent it started is the screen the user
        // would see next.
        assertTrue(loading.isFinishing());
        Activity screen = next(loading, expected);
        show(screen);
        return screen;
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity takes the intent out of Robolectric's queue, so each call sees
        // the following start. If nothing was started, intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, and the idle afterwards runs what those steps
        // posted.
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static List<String> show(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        // Prints a line such as "== MainActivity [text1, text2]" so the run shows each screen.
        System.out.println("== " + screen.getClass().getSimpleName() + " " + texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden pages and GONE
        // rows add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their texts count. Empty texts are left out,
        // and the order is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
