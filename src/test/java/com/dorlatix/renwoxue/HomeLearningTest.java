package com.dorlatix.renwoxue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlatix.renwoxue.entity.Project;
import com.dorlatix.renwoxue.entity.SubjectList;
import com.dorlatix.renwoxue.entity.Video;
import com.dorlatix.renwoxue.entity.Vocabulary;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.learning.classroom.ClassroomFragment;
import com.dorlatix.renwoxue.learning.classroom.DirectoryFragment;
import com.dorlatix.renwoxue.learning.classroom.view.ImageViewer;
import com.dorlatix.renwoxue.learning.video.MediaPlayerFragment;
import com.dorlatix.renwoxue.learning.views.ChoiceSubjectDialog;
import com.dorlatix.renwoxue.personal.LoginFragment;
import com.dorlatix.renwoxue.personal.SetCourseFragment;
import com.dorlatix.renwoxue.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab's subject picker and its classroom, video and vocabulary tiles. */
public class HomeLearningTest extends AppTestSupport {
    private static final int CLASSROOM = 80001, VIDEO = 80002, VOCABULARY = 80006;

    @Before
    public void freshStart() {
        HomeFragment.setReLogin(false);
    }

    @Test
    public void afterLoginATileAsksForTheSubjectAndThenSendsIt() throws Exception {
        BaseActivity main = home();
        tap(main, CLASSROOM);
        assertEquals("请先登录！", lastToast());
        BaseActivity loginScreen = (BaseActivity) next(main);
        View login = fragment(loginScreen, LoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText("student1");
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        login.findViewById(R.id.cb_login_agree).performClick();
        login.findViewById(R.id.btn_login_button).performClick();
        waitFor("login", () -> loginScreen.isFinishing());

        tap(main, CLASSROOM);
        assertEquals(list("计算机基础", "C语言程序设计"), pick(main, "C语言程序设计"));
        assertNull("the tile waits for the subject", shadowOf(main).getNextStartedActivity());
        assertEquals("C语言程序设计", main.getmTitleView().getText().toString());
        assertEquals(2, FileUtils.getIntPref("home_subject_id"));
        assertEquals("C语言程序设计", home().getmTitleView().getText().toString());

        // the subject's id reaches the request: only its videos come back
        tap(main, VIDEO);
        BaseActivity videos = (BaseActivity) next(main);
        assertEquals(2, videos.getIntent().getIntExtra("subjectId", 0));
        GridView grid = (GridView) videos.findViewById(R.id.fragment_video_list_gridview);
        waitFor("the videos", () -> grid.getCount() == 1);
        assertEquals("第一个C程序", ((Video) grid.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void aUserWithNoCourseIsOfferedTheCourseApplication() throws Exception {
        login("guest", "guest123");
        BaseActivity main = home();
        main.getRightText().performClick();
        waitFor("the offer", () -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还没相关课程，要前往申请吗？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        BaseActivity apply = (BaseActivity) next(main);
        assertNotNull(fragment(apply, SetCourseFragment.class));
    }

    @Test
    public void onlineClassroomOpensTheMaterialOfEachLeaf() throws Exception {
        BaseActivity room = openTile("计算机基础", CLASSROOM);
        assertEquals("网上教室", room.getmTitleView().getText().toString());
        View tree = room.findViewById(R.id.fragment_directory_container);
        waitFor("the catalogue", () -> find(tree, "第一章 计算机概述") != null);
        click(tree, "第一章 计算机概述");
        click(tree, "1.2 计算机的组成");
        click(tree, "软件系统");
        run(300);
        View material = fragment(room, ClassroomFragment.class).getView();
        waitFor("the material", () -> find(material, "系统软件") != null);
        assertEquals("软件系统", room.getmTitleView().getText().toString());
        assertEquals("1.2 计算机的组成", text(material, R.id.tv_classroom_section));
        material.findViewById(R.id.sv_item_classroom_datum_image).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof ImageViewer && viewer.isShowing());
        SimpleDraweeView image = findType(viewer.getWindow().getDecorView(), SimpleDraweeView.class);
        // the image's query reaches the viewer as it is
        assertTrue(image.getController().toString().contains(server.baseUrl() + "/files/m_os.png?v=2"));
        viewer.dismiss();

        // each level's getId()-1 finds its own entry: the second chapter's first leaf
        room.goBack();
        run(300);
        click(tree, "第二章 计算机网络");
        click(tree, "2.1 网络基础");
        click(tree, "IP地址");
        run(300);
        View other = fragment(room, ClassroomFragment.class).getView();
        waitFor("the other material", () -> find(other, "IPv4") != null);
        assertEquals("2.1 网络基础", text(other, R.id.tv_classroom_section));
    }

    @Test
    public void aSubjectWithNoCatalogueSaysSo() throws Exception {
        // no admitted subject lacks a catalogue, so the tile's screen is opened as the tile opens it
        login("student1", "123456");
        Bundle extras = new Bundle();
        extras.putInt("subjectId", 3);
        extras.putInt("type", DirectoryFragment.TYPE_CLASSROOM);
        open(DirectoryFragment.class, extras);
        waitFor("the toast", () -> "无相关目录".equals(lastToast()));
    }

    @Test
    public void aTeachingVideoPlays() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/lesson.mp4"),
                new ShadowMediaPlayer.MediaInfo(30000, 100));
        BaseActivity videos = openTile("计算机基础", VIDEO);
        assertEquals("教学视频", videos.getmTitleView().getText().toString());
        GridView grid = (GridView) videos.findViewById(R.id.fragment_video_list_gridview);
        waitFor("the videos", () -> find(grid, "计算机病毒与防护") != null);
        View item = find(grid, "计算机病毒与防护");
        ((View) item.getParent()).findViewById(R.id.rl_video_image).performClick();
        run(300);
        View player = fragment(videos, MediaPlayerFragment.class).getView();
        assertEquals("计算机病毒与防...", videos.getmTitleView().getText().toString());
        waitFor("prepared", () -> "/00:30".equals(text(player, R.id.tv_mediaplayer_total_time)));
        player.findViewById(R.id.tv_mediaplayer_play).performClick();
        waitFor("playing", () -> "00:01".equals(text(player, R.id.tv_mediaplayer_current_time)));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.sv_mediaplayer_pre_show).getVisibility());
    }

    @Test
    public void stopBeforePlayLeavesPlayWorking() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/lesson.mp4"),
                new ShadowMediaPlayer.MediaInfo(30000, 100));
        BaseActivity videos = openTile("计算机基础", VIDEO);
        GridView grid = (GridView) videos.findViewById(R.id.fragment_video_list_gridview);
        waitFor("the videos", () -> grid.getCount() == 10);
        grid.getChildAt(0).findViewById(R.id.rl_video_image).performClick();
        run(300);
        View player = fragment(videos, MediaPlayerFragment.class).getView();
        waitFor("prepared", () -> "/00:30".equals(text(player, R.id.tv_mediaplayer_total_time)));
        player.findViewById(R.id.tv_mediaplayer_stop).performClick();
        player.findViewById(R.id.tv_mediaplayer_play).performClick();
        waitFor("playing", () -> "00:01".equals(text(player, R.id.tv_mediaplayer_current_time)));
    }

    @Test
    public void aPageStillLoadingIsNotAskedForAgain() throws Exception {
        BaseActivity videos = openTile("计算机基础", VIDEO);
        GridView grid = (GridView) videos.findViewById(R.id.fragment_video_list_gridview);
        waitFor("page 1", () -> grid.getCount() == 10);
        // the list stops, page 2 is asked for; the user closes the loading dialog and stops again
        drag(grid);
        ShadowDialog.getLatestDialog().onBackPressed();
        drag(grid);
        run(500);
        assertEquals(12, grid.getCount());
    }

    @Test
    public void videoSearchAndPaging() throws Exception {
        BaseActivity videos = openTile("计算机基础", VIDEO);
        GridView grid = (GridView) videos.findViewById(R.id.fragment_video_list_gridview);
        waitFor("page 1", () -> grid.getCount() == 10);
        assertEquals("计算机病毒与防护", ((Video) grid.getItemAtPosition(0)).getTitle());
        scrollToRest(grid);
        waitFor("page 2", () -> grid.getCount() == 12);
        assertEquals("全部已加载完", lastToast());

        search(videos, R.id.ed_fragment_video_list_search, R.id.tv_fragment_video_list_search, " 网络 ");
        waitFor("the match", () -> grid.getCount() == 1);
        assertEquals("网络基础与IP地址", ((Video) grid.getItemAtPosition(0)).getTitle());
        search(videos, R.id.ed_fragment_video_list_search, R.id.tv_fragment_video_list_search, "数据库");
        waitFor("no match", () -> "暂无相关视频".equals(lastToast()));
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.layout_video_empty).getVisibility());
        search(videos, R.id.ed_fragment_video_list_search, R.id.tv_fragment_video_list_search, "");
        waitFor("all again", () -> grid.getCount() == 10);
    }

    @Test
    public void courseVocabularyFindsTermsInTheGroupOfTheFirstLetter() throws Exception {
        BaseActivity words = openTile("计算机基础", VOCABULARY);
        assertEquals("课程词汇", words.getmTitleView().getText().toString());
        ExpandableListView list = (ExpandableListView) words.findViewById(R.id.vocabulary_list);
        waitFor("the groups", () -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(list("B", "Bit", "Byte", "C", "CPU", "Cache", "R", "RAM", "ROM"), terms(list));

        search(words, R.id.ed_fragment_vocabulary_list_search, R.id.tv_fragment_vocabulary_list_search, "CP");
        assertEquals(list("C", "CPU"), terms(list));
    }

    @Test
    public void vocabularySearchRules() throws Exception {
        BaseActivity words = openTile("计算机基础", VOCABULARY);
        ExpandableListView list = (ExpandableListView) words.findViewById(R.id.vocabulary_list);
        waitFor("the groups", () -> list.getExpandableListAdapter().getGroupCount() == 3);
        int edit = R.id.ed_fragment_vocabulary_list_search, go = R.id.tv_fragment_vocabulary_list_search;
        // the group is found whatever the case, the terms only by the whole query as typed
        search(words, edit, go, "c");
        assertEquals(list("C", "Cache"), terms(list));
        search(words, edit, go, "Bx");
        assertEquals(list("B"), terms(list));
        search(words, edit, go, "Xyz");
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, words.findViewById(R.id.layout_vocabulary_empty).getVisibility());
        search(words, edit, go, " ");
        assertEquals(9, terms(list).size());
    }

    // ---- steps ----

    private static BaseActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Logs in, chooses the subject through 科目 on the Home tab and opens the tile's screen. */
    private static BaseActivity openTile(String subject, int projectId) throws Exception {
        login("student1", "123456");
        BaseActivity main = home();
        main.getRightText().performClick();
        pick(main, subject);
        tap(main, projectId);
        return (BaseActivity) next(main);
    }

    private static void tap(BaseActivity main, int projectId) {
        GridView tiles = (GridView) main.findViewById(R.id.fragment_home_grid_view);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View icon = tiles.getChildAt(i).findViewById(R.id.ll_home_grid_view_icon);
            if (((Project) icon.getTag()).getProjectId() == projectId) {
                icon.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + projectId);
    }

    /** Picks the subject in the dialog of subjects; answers the names it offered. */
    private static List<String> pick(BaseActivity main, String name) throws Exception {
        waitFor("the subjects", () -> ShadowDialog.getLatestDialog() instanceof ChoiceSubjectDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        run(100);
        GridView grid = (GridView) dialog.findViewById(R.id.dialog_subject_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((SubjectList) grid.getItemAtPosition(i)).getCourseName());
        }
        int position = names.indexOf(name);
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertFalse(dialog.isShowing());
        return names;
    }

    private static void search(BaseActivity screen, int edit, int button, String query) throws Exception {
        ((EditText) screen.findViewById(edit)).setText(query);
        screen.findViewById(button).performClick();
        run(100);
    }

    /** Scrolls the list down until it comes to rest, as a fling does. */
    private static void scrollToRest(AbsListView list) throws Exception {
        list.smoothScrollBy(2000, 100);
        run(500);
    }

    /** A slow drag up the list, let go without a fling: the list stops where it is. */
    private static void drag(View list) {
        int x = list.getWidth() / 2, y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    /** Groups and their terms as shown, in order. */
    private static List<String> terms(ExpandableListView list) throws Exception {
        run(100);
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            shown.add((String) list.getExpandableListAdapter().getGroup(g));
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                shown.add(((Vocabulary) list.getExpandableListAdapter().getChild(g, c)).getTerm());
            }
        }
        return shown;
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the tappable view that shows the text. */
    private static void click(View root, String text) throws Exception {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(300);
    }

    /** The shown TextView with exactly that text, or null. */
    private static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T findType(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
