/*
 * Robolectric tests that open MainActivity's Info tab, open each row's screen and check what that
 * screen shows against the test server that AppTestSupport provides. Each test begins from a fresh
 * activity built in openInfoTab; row() taps a row and returns the screen it starts, and the static
 * helpers act on that screen with taps, synthetic finger drags, drawn frames and looper idling,
 * using waitFor for work that ends on other threads. Two tests point the shared static
 * ApiURL.SERVER_HOST at an unreachable address and then set it back, so later requests reach the
 * test server again. For the video tests, deviceStreams must run before the screen opens, because
 * its create listener is what fills the player field.
 */
package com.dorlatix.renwoxue.info;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.AppTestSupport;
import com.dorlatix.renwoxue.MainActivity;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullToRefreshLayout;
import com.dorlatix.renwoxue.learning.video.MediaPlayerFragment;
import com.dorlatix.renwoxue.personal.LoginFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Info tab's rows: notices, teachers, course introductions, the introduction videos and about the school. */
public class InfoTest extends AppTestSupport {
    /**
     * Replaced before every test, so no screen or list state carries over between tests; every
     * row() call starts from it.
     */
    private BaseActivity main;

    @Before
    public void openInfoTab() throws Exception {
        // setup() takes the activity through create, start and resume so its views exist; clicking
        // the tab's radio button is what shows the Info list that row() taps.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_main_info)).performClick();
        run(100);
    }

    /** Taps the Info tab's row and returns the screen it opens. */
    static BaseActivity row(BaseActivity main, int position) throws Exception {
        // The row index is an adapter position, so a row off screen is scrolled into view first by
        // tap().
        tap((ListView) main.findViewById(R.id.info_list_view), position);
        // The cast means every Info row must start a BaseActivity; the tests then read its title
        // view and find views in it.
        return (BaseActivity) next(main);
    }

    static void tap(ListView list, int position) {
        // Selecting the position scrolls the row into view, and idling the main looper lets the
        // list lay it out so a child view exists for it.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible row, so position 9 with row 3 first on
        // screen is child 6.
        View view = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick returns true only when an item click listener is set, so the assertion
        // also fails when the row cannot be tapped.
        assertTrue(list.performItemClick(view, position, list.getItemIdAtPosition(position)));
    }

    /** Drags the list's layout with a finger: down pulls to refresh, up (at the bottom) loads more. */
    private static void pull(BaseActivity screen, int layoutId, boolean down) throws Exception {
        PullToRefreshLayout layout = (PullToRefreshLayout) screen.findViewById(layoutId);
        ListView list = (ListView) layout.getChildAt(0);
        // Row 0 or the last row puts the list at the edge where that drag direction can start a
        // pull.
        list.setSelection(down ? 0 : list.getCount() - 1);
        run(50);
        // Both drags travel 600 px: from y 300 to 900 going down, or from 300 to -300 going up.
        float from = 300, to = down ? 900 : -300;
        // All three events share one down time, so the layout reads them as one gesture; the move
        // and up come 50 ms apart.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        // The finger lifts where the move ended, which releases the pull and starts the load.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Waits for the list to hold the count, then lets the pull result fold away. */
    private static void awaitCount(ListView list, int count) throws Exception {
        // The count names the condition in waitFor's message, e.g. "12 rows".
        waitFor(count + " rows", () -> list.getCount() == count);
        // Advancing the main looper's clock two seconds runs the delayed posts that hide the pull
        // result, so the next pull starts from a resting layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Draws a frame of the screen, as the display would; the drawer slides only while frames are drawn. */
    private static boolean drawn(BaseActivity screen) {
        View root = screen.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the whole window is drawn in each frame.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so it can lead an && inside a waitFor condition and draw a frame on each
        // poll before the real checks.
        return true;
    }

    private static List<String> titles(ListView list, int titleId) {
        List<String> titles = new ArrayList<>();
        // A null convertView makes the adapter inflate a fresh row for each position, so the
        // titles cover every row, not just those on screen, in adapter order.
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    @Test
    public void schoolNoticesRefreshLoadMoreAndOpenWithTheirImage() throws Exception {
        // Row 0 opens the school notices.
        BaseActivity screen = row(main, 0);
        assertEquals("学院通知", screen.getmTitleView().getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.fragment_college_listView);
        // The first page brings ten notices.
        awaitCount(list, 10);
        assertEquals("冬季作息时间", titles(list, R.id.tv_item_info_college_notify_list_title).get(0));

        // A refresh replaces the rows rather than adding to them, so the count stays at ten.
        pull(screen, R.id.fragment_college_pullAbleView, true);
        awaitCount(list, 10);
        // Loading more adds the last two notices, 10 + 2 = 12, and the end toast follows.
        pull(screen, R.id.fragment_college_pullAbleView, false);
        awaitCount(list, 12);
        assertEquals("全部已加载完", lastToast());

        tap(list, 9);   // 运动会报名 has an image, and its content is HTML
        run(100);
        assertEquals("运动会报名", ((TextView) screen.findViewById(R.id.tv_info_college_notify_title)).getText().toString());
        assertEquals("校运动会报名截止到本周五。", ((TextView) screen.findViewById(R.id.tv_info_college_notify_content)).getText().toString());
        SimpleDraweeView image = (SimpleDraweeView) screen.findViewById(R.id.sv_info_college_notify_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image is checked through the controller's text, which must name the file's URL on
        // the test server.
        assertTrue(image.getController().toString().contains(server.baseUrl() + "/files/n_sport.png"));
    }

    @Test
    public void courseNoticesNeedLoginAndShowTheUsersCourses() throws Exception {
        // Without a login, row 1 opens a screen holding the login fragment instead of the course
        // notices.
        assertNotNull(fragment(row(main, 1), LoginFragment.class));
        login("student1", "123456");
        // The row is opened again after login, on a new screen.
        BaseActivity screen = row(main, 1);
        assertEquals("课程通知", screen.getmTitleView().getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.fragment_course_listView);
        awaitCount(list, 10);
        pull(screen, R.id.fragment_course_pullAbleView, false);
        awaitCount(list, 11);   // courses 1 and 2; course 3 is only requested
        // The course-3 notice must be absent, as the request for course 3 gives nothing.
        assertFalse(titles(list, R.id.tv_item_info_course_notify_list_title).contains("数据库课程说明"));

        tap(list, 10);   // the oldest, with an image
        run(100);
        assertEquals("计算机基础开课", ((TextView) screen.findViewById(R.id.tv_info_course_notify_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sv_info_course_notify_image).getVisibility());
    }

    /** Loads more and waits for the end toast of that load. */
    private static void loadMoreToTheEnd(BaseActivity screen, int layoutId) throws Exception {
        ShadowToast.reset();
        pull(screen, layoutId, false);
        waitFor("the end toast", () -> "全部已加载完".equals(lastToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pagingToTheEndNeverShowsANoticeTwice() throws Exception {
        BaseActivity school = row(main, 0);
        ListView list = (ListView) school.findViewById(R.id.fragment_college_listView);
        awaitCount(list, 10);
        // Three more loads after the list is full must each leave twelve rows, so a repeated last
        // page is never appended.
        for (int i = 0; i < 3; i++) {
            loadMoreToTheEnd(school, R.id.fragment_college_pullAbleView);
            assertEquals(12, list.getCount());
        }
        // A set of the twelve titles still has twelve members only if no title occurs twice.
        assertEquals(12, new HashSet<>(titles(list, R.id.tv_item_info_college_notify_list_title)).size());
        // A refresh after paging must bring the list back to the first page of ten.
        pull(school, R.id.fragment_college_pullAbleView, true);
        awaitCount(list, 10);

        login("student1", "123456");
        BaseActivity course = row(main, 1);
        ListView courseList = (ListView) course.findViewById(R.id.fragment_course_listView);
        awaitCount(courseList, 10);
        // The course list ends at eleven rows, and loading more twice must not grow it.
        for (int i = 0; i < 2; i++) {
            loadMoreToTheEnd(course, R.id.fragment_course_pullAbleView);
            assertEquals(11, courseList.getCount());
        }
    }

    /** Pulls while the server can't be reached, waits for the error and for the pull result to fold away. */
    private static void pullWithoutServer(BaseActivity screen, int layoutId, boolean down) throws Exception {
        String host = ApiURL.SERVER_HOST;
        // Port 1 on the loopback address has nothing listening, so the request fails with a
        // connection error.
        ApiURL.SERVER_HOST = "http://127.0.0.1:1/renwoxue";
        ShadowToast.reset();
        pull(screen, layoutId, down);
        // Any toast counts here, since the error text is not checked.
        waitFor("the error", () -> lastToast() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The host is set back only after the failed pull has folded away, so the following pull
        // in the test reaches the test server.
        ApiURL.SERVER_HOST = host;
    }

    @Test
    public void aFailedRefreshOrLoadMoreCanBePulledAgain() throws Exception {
        BaseActivity school = row(main, 0);
        ListView list = (ListView) school.findViewById(R.id.fragment_college_listView);
        awaitCount(list, 10);
        // A failed refresh must leave the layout ready for another pull, which then loads the
        // first page again.
        pullWithoutServer(school, R.id.fragment_college_pullAbleView, true);
        pull(school, R.id.fragment_college_pullAbleView, true);
        awaitCount(list, 10);

        login("student1", "123456");
        BaseActivity course = row(main, 1);
        ListView courseList = (ListView) course.findViewById(R.id.fragment_course_listView);
        awaitCount(courseList, 10);
        // The same holds for a failed load-more on the course list, which must still grow to
        // eleven afterwards.
        pullWithoutServer(course, R.id.fragment_course_pullAbleView, false);
        pull(course, R.id.fragment_course_pullAbleView, false);
        awaitCount(courseList, 11);
    }

    @Test
    public void courseNoticesOfAUserWithoutCoursesSayThereAreNone() throws Exception {
        // This user has no courses, so the list stays empty and only the toast reports it.
        login("guest", "guest123");
        BaseActivity screen = row(main, 1);
        waitFor("the empty toast", () -> "暂无相关通知".equals(lastToast()));
        assertEquals(0, ((ListView) screen.findViewById(R.id.fragment_course_listView)).getCount());
    }

    @Test
    public void teacherCardsOpenTheirDialog() throws Exception {
        BaseActivity screen = row(main, 2);
        assertEquals("课程教师", screen.getmTitleView().getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.info_teacher_list_view);
        // Three teacher cards come from the server.
        waitFor("the cards", () -> list.getCount() == 3);
        // The card is inflated straight from the adapter, so its text is checked without
        // scrolling.
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("李老师", ((TextView) card.findViewById(R.id.tv_item_info_teacher_name)).getText().toString());
        assertEquals("职称： 讲师", ((TextView) card.findViewById(R.id.tv_item_info_teacher_profession)).getText().toString());

        tap(list, 1);
        // The tap must show a TeacherInfoDialog for the tapped teacher, not just any dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TeacherInfoDialog && dialog.isShowing());
        assertEquals("李老师", ((TextView) dialog.findViewById(R.id.tv_item_info_teacher_dialog_name)).getText().toString());
        assertEquals("C语言程序设计主讲教师。", ((TextView) dialog.findViewById(R.id.tv_item_info_teacher_dialog_introduction)).getText().toString());
    }

    @Test
    public void aFailedTeacherLoadOffersARetry() throws Exception {
        String host = ApiURL.SERVER_HOST;
        // The host is broken before the row opens, so the first teacher load fails.
        ApiURL.SERVER_HOST = "http://127.0.0.1:1/renwoxue";
        BaseActivity screen = row(main, 2);
        View empty = screen.findViewById(R.id.layout_info_teacher_empty);
        waitFor("the error", () -> lastToast() != null);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("点击重新加载", ((TextView) empty.findViewById(R.id.tv_layout_empty_view)).getText().toString());

        // The host is restored before the retry click, so the reload reaches the test server.
        ApiURL.SERVER_HOST = host;
        empty.findViewById(R.id.iv_layout_empty_view).performClick();
        ListView list = (ListView) screen.findViewById(R.id.info_teacher_list_view);
        waitFor("the cards", () -> list.getCount() == 3);
        // The brief run lets the screen hide the empty view after the cards arrive.
        run(50);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void courseIntroductionsFillTheDrawerAndShowThePickedCourse() throws Exception {
        BaseActivity screen = row(main, 3);
        assertEquals("课程介绍", screen.getmTitleView().getText().toString());
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.dl_info_course);
        ListView list = (ListView) screen.findViewById(R.id.lv_info_course_list);
        TextView content = (TextView) screen.findViewById(R.id.tv_info_course_content);
        // The drawer opens by itself once the four courses arrive, and the first course's text is
        // shown; drawing frames in the condition lets its slide advance.
        waitFor("the drawer to open", () -> drawn(screen) && list.getCount() == 4 && drawer.isDrawerOpen(list));
        assertEquals("计算机组成、操作系统与网络的入门课程。", content.getText().toString());

        tap(list, 1);
        // isDrawerVisible is false only once the drawer has slid fully off screen, not just
        // started to close.
        waitFor("the drawer to close", () -> drawn(screen) && !drawer.isDrawerVisible(list));
        assertEquals("C语言语法、函数、数组与指针。", content.getText().toString());
        // The picked course's name replaces the screen's title.
        assertEquals("C语言程序设计", screen.getmTitleView().getText().toString());

        // The title bar's right image opens the drawer again.
        screen.getRightImage().performClick();
        waitFor("the drawer to open", () -> drawn(screen) && drawer.isDrawerOpen(list));
    }

    @Test
    public void aboutTheSchoolNumbersItsRows() throws Exception {
        // Row 6 opens the school information screen.
        BaseActivity screen = row(main, 6);
        assertEquals("关于学校", screen.getmTitleView().getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.lv_info_college);
        waitFor("the rows", () -> list.getCount() == 3);
        // Each title is prefixed by its position counted from 1.
        assertEquals("[1、学院简介, 2、办学特色, 3、联系方式]", titles(list, R.id.tv_item_info_college_title).toString());
        assertEquals("校企合作，工学结合。", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tv_item_info_college_content)).getText().toString());
    }

    // ---- specialty and enterprise introductions, and the player ----

    private MediaPlayer player;

    /**
     * The device's part: its media player streams the video the stand-in serves; under Robolectric
     * the player needs that source registered (a one-minute video, prepared after the given delay).
     */
    private void deviceStreams(String url, int preparationDelay) throws Exception {
        // Reading one byte checks that the test server really serves the video at this URL.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.read() >= 0);
        }
        // The registered source reports 60000 ms of length and finishes preparing after the given
        // delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, preparationDelay));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    /** Opens the introduction row, taps the item and returns the player screen. */
    private BaseActivity openVideo(int row, String title, int item) throws Exception {
        BaseActivity screen = row(main, row);
        assertEquals(title, screen.getmTitleView().getText().toString());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.fragment_introduction_recyclerview);
        // Two introductions are attached as children of the recycler view.
        waitFor("the introductions", () -> list.getChildCount() == 2);
        // The item index picks the child view to tap, so 0 is the first introduction and 1 the
        // second.
        list.getChildAt(item).performClick();
        run(50);
        // Tapping an introduction must put the player fragment on the same screen.
        assertNotNull(fragment(screen, MediaPlayerFragment.class));
        return screen;
    }

    private static void click(BaseActivity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void specialtyVideoPlaysPausesStopsAndGoesFullScreen() throws Exception {
        // Preparation takes 100 ms here.
        deviceStreams(server.baseUrl() + "/files/intro.mp4", 100);
        BaseActivity screen = openVideo(4, "专业介绍", 0);
        // The long item name appears shortened with an ellipsis in the screen title.
        assertEquals("计算机应用技术...", screen.getmTitleView().getText().toString());
        assertEquals("计算机应用技术专业", ((TextView) screen.findViewById(R.id.tv_mediaplayer_title)).getText().toString());
        TextView total = (TextView) screen.findViewById(R.id.tv_mediaplayer_total_time);
        // The total time reads "/01:00" once the 60000 ms video is prepared.
        waitFor("the video to be prepared", () -> "/01:00".equals(total.getText().toString()));

        // The play view toggles: first tap plays, the next pauses, the next resumes.
        click(screen, R.id.tv_mediaplayer_play);
        assertTrue(player.isPlaying());
        TextView current = (TextView) screen.findViewById(R.id.tv_mediaplayer_current_time);
        waitFor("a second of playing", () -> "00:01".equals(current.getText().toString()));
        click(screen, R.id.tv_mediaplayer_play);
        assertFalse(player.isPlaying());
        click(screen, R.id.tv_mediaplayer_play);
        assertTrue(player.isPlaying());
        // Stop halts playback and puts the position back to the start.
        click(screen, R.id.tv_mediaplayer_stop);
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());

        // Full screen hides the action bar and turns to landscape.
        click(screen, R.id.tv_mediaplayer_full);
        assertFalse(screen.getSupportActionBar().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // Back leaves full screen and returns to portrait; the player fragment stays on screen.
        screen.onBackPressed();
        run(300);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertTrue(screen.getSupportActionBar().isShowing());
        assertNotNull(fragment(screen, MediaPlayerFragment.class));
    }

    @Test
    public void enterpriseVideoPressedBeforeItIsReadyPlaysOnceReady() throws Exception {
        String url = server.baseUrl() + "/files/intro.mp4";
        // A 1000 ms preparation leaves time to press play before the video is ready.
        deviceStreams(url, 1000);
        BaseActivity screen = openVideo(5, "企业介绍", 1);
        assertEquals("合作企业：星辰网络", ((TextView) screen.findViewById(R.id.tv_mediaplayer_title)).getText().toString());
        // The player must have been given this URL as its source.
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        click(screen, R.id.tv_mediaplayer_play);
        // The early press does not start playback, and playback must begin by itself once
        // preparation ends.
        assertFalse(player.isPlaying());
        waitFor("the video to start", () -> player.isPlaying());
    }

    @Test
    public void seeksStayWithinTheBufferedPartAndTheStart() throws Exception {
        // A zero delay prepares the video at once.
        deviceStreams(server.baseUrl() + "/files/intro.mp4", 0);
        BaseActivity screen = openVideo(4, "专业介绍", 0);
        TextView total = (TextView) screen.findViewById(R.id.tv_mediaplayer_total_time);
        waitFor("the video to be prepared", () -> "/01:00".equals(total.getText().toString()));
        click(screen, R.id.tv_mediaplayer_play);
        // the network has 10% of the one-minute video, i.e. 6 s: fast-forward (5 s a tap) stops
        // there, rewind at the start
        ((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(player, "mOnBufferingUpdateListener"))
                .onBufferingUpdate(player, 10);
        // Two fast-forward taps then two rewind taps test the upper and the lower limit.
        int[] taps = {R.id.tv_mediaplayer_speed, R.id.tv_mediaplayer_speed, R.id.tv_mediaplayer_rewind, R.id.tv_mediaplayer_rewind};
        for (int tap : taps) {
            Thread.sleep(50);   // the player's position timer catches up
            int before = player.getCurrentPosition();
            click(screen, tap);
            // Fast-forward adds 5000 ms but stops at the buffered 6000 ms, and rewind takes 5000
            // ms but stops at 0: from about 50 ms the taps give about 5050, then 6000, then 1000,
            // then 0.
            int expected = tap == R.id.tv_mediaplayer_speed ? Math.min(before + 5000, 6000) : Math.max(before - 5000, 0);
            // The 300 ms tolerance covers the playback the looper's frames add between reading the
            // position and checking it.
            assertEquals(expected, player.getCurrentPosition(), 300);   // the looper's frames move the clock a little
        }
    }
}
