/*
 * Drives the app from its start screen under Robolectric. start() points the app at the test
 * backend and returns whatever activity the start screen launches. The first test walks through
 * the guide into the tabbed main screen and checks each tab's title-bar texts. The second test
 * saves isFirstVisit as false and checks that the guide is skipped.
 */
package com.dorlatix.renwoxue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app and moving between its four tabs. */
public class StartTest extends AppTestSupport {

    /**
     * SERVER_HOST is first seeded with the unreachable address, so the assertion below can only
     * pass if the start screen replaced it with the server_host property. That is why the property
     * must be set before the activity is built.
     */
    private Activity start() throws Exception {
        // the server comes from the online-config parameter, as on a device
        System.setProperty("server_host", server.baseUrl());
        ApiURL.SERVER_HOST = "http://127.0.0.1:1/renwoxue";
        Activity start = org.robolectric.Robolectric.buildActivity(StartActivity.class).setup().get();
        // The start screen launches its next activity on a timer, so the test waits until one is
        // pending rather than asserting at once.
        waitFor("the start screen's timer", () -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl(), ApiURL.SERVER_HOST);
        return next(start);
    }

    @Test
    public void firstVisitGoesThroughTheGuideToTheTabs() throws Exception {
        Activity guide = start();
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        // getCount() - 1 selects the last guide page, e.g. page index 3 of 4, before the start
        // button is tapped.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        guide.findViewById(R.id.btn_guide_start).performClick();
        assertFalse(FileUtils.getBooleanPref("isFirstVisit"));
        BaseActivity main = (BaseActivity) next(guide);
        assertTrue(guide.isFinishing());

        // the Home tab's carousel shows the images the server lists
        ViewGroup slides = (ViewGroup) main.findViewById(R.id.home_slideshowView);
        ViewPager slidePager = (ViewPager) slides.getChildAt(0);
        // The carousel adapter fills in from the backend's list, which holds three images here, so
        // it is polled rather than read once.
        waitFor("the carousel", () -> slidePager.getAdapter().getCount() == 3);
        SimpleDraweeView slide = (SimpleDraweeView) slidePager.getChildAt(0);
        assertTrue(slide.getController().toString().contains(server.baseUrl() + "/files/roll_"));
        assertEquals("任我学", main.getmTitleView().getText().toString());
        assertEquals("科目", main.getRightText().getText().toString());

        // tabs and titles pair by index. Home comes last so the loop also checks that going back
        // to it restores 科目, which is why the right text is expected only at i == 3.
        int[] tabs = {R.id.rb_main_info, R.id.rb_main_bbs, R.id.rb_main_personal, R.id.rb_main_home};
        String[] titles = {"信息", "互动", "我的", "任我学"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            // Gives the tab switch time to update the title bar before it is read.
            run(100);
            assertEquals(titles[i], main.getmTitleView().getText().toString());
            assertEquals(i == 3 ? "科目" : "", main.getRightText().getText().toString());
        }
    }

    @Test
    public void laterVisitsGoStraightToTheTabs() throws Exception {
        FileUtils.saveBooleanPref("isFirstVisit", false);
        assertEquals(MainActivity.class, start().getClass());
    }
}
