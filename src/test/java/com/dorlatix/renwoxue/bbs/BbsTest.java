/*
 * Exercises the BBS tab end to end against the backend at server.baseUrl(). It covers the board
 * list, a board's topics and search, a topic's replies, and replying or publishing topics with
 * images picked through the multi-image selector. It also covers pull-to-refresh paging and
 * recovery after failed uploads or loads. The main field is filled by tab() and reused by board(),
 * so screens are reached as boards, then topics, then a topic's detail, all by tapping list rows.
 * Offline cases swap ApiURL.SERVER_HOST to an unreachable address and back. The helpers at the end
 * run the looper after each tap or gesture so the views catch up.
 */
package com.dorlatix.renwoxue.bbs;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.AppTestSupport;
import com.dorlatix.renwoxue.MainActivity;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Plate;
import com.dorlatix.renwoxue.entity.Post;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BBS tab: boards, a board's topics and search, a topic with its replies, replying and posting with images. */
public class BbsTest extends AppTestSupport {
    /**
     * Controller for the main screen, kept so tests can drive its lifecycle. JUnit makes a new
     * instance per test, so it starts null, and board() uses that null to open the tab first.
     */
    private ActivityController<MainActivity> main;

    // ---- boards, topics, replies and new topics ----

    @Test
    public void theTabListsBoardsAndABoardOpensItsTopics() throws Exception {
        // The first page holds 10 boards; the paging tests reach 12 with a second page.
        ListView boards = tab();
        assertEquals(10, boards.getCount());
        assertEquals("学习交流", text(row(boards, 0), R.id.tv_name_item_bbs));
        assertEquals("校园生活", text(row(boards, 1), R.id.tv_name_item_bbs));
        assertEquals("分享校园生活点滴", text(row(boards, 1), R.id.tv_introduce_item_bbs));

        // Row 1 is 校园生活, which has a single topic. The screen's title reads 学院贴吧 here and also for
        // board(0) further down.
        BaseActivity topics = board(1);
        assertEquals("学院贴吧", topics.getmTitleView().getText().toString());
        ListView list = list(topics, R.id.lv_posts_posts_fragment);
        waitFor("the board's topics", () -> list.getCount() == 1);
        assertEquals("食堂新开了窗口", ((Post) list.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void boardErrorsShowInTheNotice() throws Exception {
        // With the host unreachable before the tab loads, its first board request fails. The tab
        // then shows the error in the ll_no_project notice and hides the pull layout.
        ApiURL.SERVER_HOST = "http://127.0.0.1:1/renwoxue";
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) main.get().findViewById(R.id.rb_main_bbs)).performClick();
        run(100);
        TextView notice = (TextView) main.get().findViewById(R.id.tv_no_project);
        waitFor("the error", () -> notice.getText().toString().contains("无法连接至服务器"));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_no_project).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.ptrl_bbs_fragment).getVisibility());
    }

    @Test
    public void aBoardListsItsTopicsWithUpToThreeThumbnails() throws Exception {
        ListView list = list(board(0), R.id.lv_posts_posts_fragment);
        waitFor("the topics", () -> list.getCount() == 2);
        // newest first; the author, reply count and images come from the stand-in
        View first = row(list, 0);
        assertEquals("分享一份复习笔记", text(first, R.id.tv_posts_title_item_posts));
        assertEquals("小红", text(first, R.id.tv_posts_user_name_item_posts));
        assertEquals("1", text(first, R.id.tv_posts_num_item_posts));
        // Child 1 of the strip shows b_note2.png and child 2 is gone, so a topic with fewer than
        // three images hides its unused slots.
        LinearLayout strip = (LinearLayout) first.findViewById(R.id.ll_img_posts_content_item_posts);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(1).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(2).getVisibility());
        assertTrue(uri(strip.getChildAt(1)).contains("/files/b_note2.png"));
        View second = row(list, 1);
        assertEquals("指针怎么理解？", text(second, R.id.tv_posts_title_item_posts));
        // A topic without images hides the whole strip, not just empty slots.
        assertEquals(View.GONE, second.findViewById(R.id.ll_img_posts_content_item_posts).getVisibility());
    }

    @Test
    public void aTopicShowsItsRepliesByFloor() throws Exception {
        BaseActivity screen = board(0);
        ListView topics = list(screen, R.id.lv_posts_posts_fragment);
        waitFor("the topics", () -> topics.getCount() == 2);
        // The topic detail opens inside the same activity, which is why screen is reused and its
        // title bar changes.
        click(topics, 0);
        assertEquals("贴子详情", screen.getmTitleView().getText().toString());
        assertFalse(screen.getRightText().isShown());
        ListView list = list(screen, R.id.lv_posts_post_detail);
        // Row 0 is the topic head and replies follow. The floor label is the row index plus one,
        // e.g. row 1 is 第2楼 and the new reply at row 3 below is 第4楼.
        waitFor("the replies", () -> list.getCount() == 2);
        assertEquals("分享一份复习笔记", text(row(list, 0), R.id.tv_posts_title_item_posts_head));
        View reply = row(list, 1);
        assertEquals("第2楼", text(reply, R.id.tv_posts_num_item_post_detail));
        assertEquals("笔记很清楚。", text(reply, R.id.tv_posts_content_item_post_detail));
        LinearLayout strip = (LinearLayout) reply.findViewById(R.id.ll_img_posts_content_item_post_detail);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(uri(strip.getChildAt(0)).contains("/files/b_like.png"));
    }

    @Test
    public void aReplyWithTextAndAnImageAppearsUnderTheTopic() throws Exception {
        login("student1", "123456");
        File picture = picture("cat.png", 0xff8800);
        BaseActivity screen = topic(1);
        ListView list = list(screen, R.id.lv_posts_post_detail);
        View send = screen.findViewById(R.id.btn_post_post_detail);
        // Empty text is refused with a toast before any request is sent.
        send.performClick();
        assertEquals("内容不能为空!", lastToast());

        ((EditText) screen.findViewById(R.id.et_post_post_detail)).setText("我也来说两句");
        pick(screen, R.id.btn_add_img_post_detail, R.id.gv_add_img_post_detail, picture);
        send.performClick();
        // topic(1) starts with 3 rows (the head and two replies), so the new reply makes 4 rows
        // and sits at index 3.
        waitFor("the new reply", () -> list.getCount() == 4);
        assertEquals("发布成功!", lastToast());
        View reply = row(list, 3);
        assertEquals("第4楼", text(reply, R.id.tv_posts_num_item_post_detail));
        assertEquals("我也来说两句", text(reply, R.id.tv_posts_content_item_post_detail));
        assertEquals("小明", text(reply, R.id.tv_posts_user_name_item_post_detail));
        // The reply's image field holds the uploaded file's URL. Downloading it must give back the
        // picked file byte for byte.
        String image = ((Post) list.getItemAtPosition(3)).getContentImage();
        assertTrue(uri(((LinearLayout) reply.findViewById(R.id.ll_img_posts_content_item_post_detail)).getChildAt(0)).contains(image));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(image));
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_post_post_detail)).getText().toString());
    }

    @Test
    public void aNewTopicWithAnImageIsListedAtOnce() throws Exception {
        login("student1", "123456");
        File picture = picture("board.png", 0x3366cc);
        BaseActivity screen = board(0);
        ListView list = list(screen, R.id.lv_posts_posts_fragment);
        waitFor("the topics", () -> list.getCount() == 2);
        tapRightText(screen, "发贴");
        run(100);
        assertEquals("发表贴子", screen.getmTitleView().getText().toString());
        tapRightText(screen, "发布");
        assertEquals("标题不能为空!", lastToast());

        // leaving asks first; 取消 stays
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(100);
        assertNotNull(fragment(screen, ReleasePostFragment.class));

        ((EditText) screen.findViewById(R.id.et_post_title_release_post)).setText("周末去图书馆吗");
        ((EditText) screen.findViewById(R.id.et_post_content_release_post)).setText("一起复习");
        pick(screen, R.id.btn_add_img_release_post, R.id.gv_add_img_release_post, picture);
        tapRightText(screen, "发布");
        // Publishing closes the release fragment, so its absence marks the return to the topic
        // list.
        waitFor("the topic list", () -> fragment(screen, ReleasePostFragment.class) == null);
        assertEquals("发布成功!", lastToast());
        ListView shown = list(screen, R.id.lv_posts_posts_fragment);
        // The new topic goes first, taking the list from 2 to 3 rows, with a reply count of 0.
        waitFor("the new topic", () -> shown.getCount() == 3);
        View first = row(shown, 0);
        assertEquals("周末去图书馆吗", text(first, R.id.tv_posts_title_item_posts));
        assertEquals("0", text(first, R.id.tv_posts_num_item_posts));
        LinearLayout strip = (LinearLayout) first.findViewById(R.id.ll_img_posts_content_item_posts);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(((Post) shown.getItemAtPosition(0)).getContentImage()));

        // 确认 leaves without posting
        tapRightText(screen, "发贴");
        run(100);
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals("学院贴吧", screen.getmTitleView().getText().toString());
    }

    // ---- paging, search and uploads ----

    @Test
    public void boardsPageToTheEndAndComingBackListsEachBoardOnce() throws Exception {
        ListView boards = tab();
        View layout = main.get().findViewById(R.id.ptrl_bbs_fragment);
        // A pull up loads the next page, taking the boards from 10 to 12.
        pull(layout, boards, true);
        waitFor("page 2", () -> boards.getCount() == 12);

        // back from a board: no board twice
        board(3);
        // Leaving for a board and coming back takes the main screen through stop and restart. The
        // board list must not append its pages again, so every name stays unique.
        main.pause().stop().restart().start().resume();
        run(300);
        assertEachBoardOnce(boards);

        // Lets the layout close before the next pull, or the gesture would land on a layout still
        // showing its last result.
        settle();
        pull(layout, boards, true);
        waitFor("page 2", () -> boards.getCount() == 12);
        settle();
        // At 12 boards there is no further page: only the 没有更多了 toast appears and the count stays
        // at 12.
        pull(layout, boards, true);
        assertEquals("没有更多了", lastToast());
        assertEquals(12, boards.getCount());
        settle();
        // Pulling down reloads from page 1, dropping the list back to 10.
        pull(layout, boards, false);
        waitFor("page 1", () -> boards.getCount() == 10);

        // back from another tab
        ((RadioButton) main.get().findViewById(R.id.rb_main_info)).performClick();
        run(100);
        ((RadioButton) main.get().findViewById(R.id.rb_main_bbs)).performClick();
        run(100);
        ListView again = list(main.get(), R.id.lv_plate_bbs_fragment);
        waitFor("the boards", () -> again.getCount() == 10);
        assertEachBoardOnce(again);
    }

    @Test
    public void searchMatchesTitleOrContentAndShowsTheNoticeWhenNothingDoes() throws Exception {
        BaseActivity screen = board(0);
        ListView list = list(screen, R.id.lv_posts_posts_fragment);
        waitFor("the topics", () -> list.getCount() == 2);
        EditText query = (EditText) screen.findViewById(R.id.ed_fragment_posts_search);
        View search = screen.findViewById(R.id.tv_fragment_posts_search);
        View notice = screen.findViewById(R.id.no_data);

        // The padded query still matches the title, so the search must ignore the surrounding
        // spaces.
        query.setText(" 指针 ");
        search.performClick();
        waitFor("the title search", () -> list.getCount() == 1);
        assertEquals("指针怎么理解？", ((Post) list.getItemAtPosition(0)).getTitle());
        // 第一章 matches 分享一份复习笔记 through its content, not its title.
        query.setText("第一章");
        search.performClick();
        waitFor("the content search", () -> "分享一份复习笔记".equals(((Post) list.getItemAtPosition(0)).getTitle()));
        query.setText("没有这个");
        search.performClick();
        // A query with no hits shows the no_data notice with 还没有人发贴.
        waitFor("the notice", () -> notice.getVisibility() == View.VISIBLE);
        assertEquals("还没有人发贴", ((TextView) notice.findViewById(R.id.tv_no_project)).getText().toString());
        // An empty query brings back every topic and hides the notice again.
        query.setText("");
        search.performClick();
        waitFor("every topic", () -> list.getCount() == 2 && notice.getVisibility() == View.GONE);
    }

    @Test
    public void imagesAreUploadedInTheirOrderBeforeTheReplyIsPublished() throws Exception {
        login("student1", "123456");
        File[] pictures = {picture("a.png", 0xff0000), picture("b.png", 0x00ff00), picture("c.png", 0x0000ff)};
        BaseActivity screen = topic(1);
        ListView list = list(screen, R.id.lv_posts_post_detail);
        // Picking b, c, a out of name order lets the checks tell pick order from file order.
        pick(screen, R.id.btn_add_img_post_detail, R.id.gv_add_img_post_detail, pictures[1], pictures[2], pictures[0]);
        screen.findViewById(R.id.btn_post_post_detail).performClick();
        waitFor("the reply with images only", () -> list.getCount() == 4);
        // The image field joins the uploaded URLs with ';' in pick order, so images[0] must hold
        // b.png's bytes.
        String[] images = ((Post) list.getItemAtPosition(3)).getContentImage().split(";");
        assertEquals(3, images.length);
        assertArrayEquals(Files.readAllBytes(pictures[1].toPath()), fetch(images[0]));
        assertArrayEquals(Files.readAllBytes(pictures[2].toPath()), fetch(images[1]));
        assertArrayEquals(Files.readAllBytes(pictures[0].toPath()), fetch(images[2]));
    }

    @Test
    public void aFailedUploadPublishesNothingAndTheNextTryStartsAgain() throws Exception {
        login("student1", "123456");
        File kept = picture("kept.png", 0x336633), gone = picture("gone.png", 0x999999);
        byte[] bytes = Files.readAllBytes(gone.toPath());
        BaseActivity screen = topic(1);
        ListView list = list(screen, R.id.lv_posts_post_detail);
        pick(screen, R.id.btn_add_img_post_detail, R.id.gv_add_img_post_detail, kept, gone);
        // the second picture is gone from the device: the stand-in answers {"errcode":40001,...}
        assertTrue(gone.delete());
        View send = screen.findViewById(R.id.btn_post_post_detail);
        send.performClick();
        waitFor("the failure", () -> "上传失败,请点击发布按钮重新发布".equals(lastToast()));
        // After the failure the send button is usable again and, after a wait, no reply has been
        // added (still 3 rows).
        assertTrue(send.isEnabled());
        run(300);
        assertEquals(3, list.getCount());

        // With the file restored, the next send publishes one reply whose two URLs follow the pick
        // order, kept first.
        Files.write(gone.toPath(), bytes);
        send.performClick();
        waitFor("the reply", () -> list.getCount() == 4);
        String[] images = ((Post) list.getItemAtPosition(3)).getContentImage().split(";");
        assertEquals(2, images.length);
        assertArrayEquals(Files.readAllBytes(kept.toPath()), fetch(images[0]));
        assertArrayEquals(bytes, fetch(images[1]));
    }

    @Test
    public void aNewTopicWhoseUploadFailedStartsAgainFromTheFirstImage() throws Exception {
        login("student1", "123456");
        File kept = picture("first.png", 0x663333), gone = picture("second.png", 0x999999);
        byte[] bytes = Files.readAllBytes(gone.toPath());
        BaseActivity screen = board(0);
        ListView list = list(screen, R.id.lv_posts_posts_fragment);
        waitFor("the topics", () -> list.getCount() == 2);
        tapRightText(screen, "发贴");
        run(100);
        ((EditText) screen.findViewById(R.id.et_post_title_release_post)).setText("两张图");
        pick(screen, R.id.btn_add_img_release_post, R.id.gv_add_img_release_post, kept, gone);
        // The same failure on the release form; after the retry the new topic must again carry
        // both images, kept first.
        assertTrue(gone.delete());
        tapRightText(screen, "发布");
        waitFor("the failure", () -> "上传失败,请点击发布按钮重新发布".equals(lastToast()));

        Files.write(gone.toPath(), bytes);
        tapRightText(screen, "发布");
        waitFor("the topic list", () -> fragment(screen, ReleasePostFragment.class) == null);
        ListView shown = list(screen, R.id.lv_posts_posts_fragment);
        waitFor("the new topic", () -> shown.getCount() == 3);
        String[] images = ((Post) shown.getItemAtPosition(0)).getContentImage().split(";");
        assertEquals(2, images.length);
        assertArrayEquals(Files.readAllBytes(kept.toPath()), fetch(images[0]));
    }

    @Test
    public void loadMoreAfterAReloadReachesEveryRowOnce() throws Exception {
        login("student1", "123456");
        // Board 1 (board(0) here) gets 10 more topics, 12 in all, and topic 1 gets 9 more replies,
        // 11 in all, so both lists need a second page. Titles 1 to 8 share 课后练习 for the search
        // below.
        for (int i = 1; i <= 10; i++) {
            send("/bbs/topic/publish", "plateId", "1", "title", (i <= 8 ? "课后练习" : "周末活动") + i, "content", "第" + i + "篇");
        }
        for (int i = 1; i <= 9; i++) {
            send("/bbs/reply/publish", "topicId", 1, "content", "回复" + i);
        }
        // a short page of hits, then the whole board again: its second page is still reached
        BaseActivity screen = board(0);
        ListView list = list(screen, R.id.lv_posts_posts_fragment);
        waitFor("the topics", () -> list.getCount() == 10);
        EditText query = (EditText) screen.findViewById(R.id.ed_fragment_posts_search);
        // 课后 matches the 8 topics 课后练习1 to 8, a page shorter than 10.
        query.setText("课后");
        screen.findViewById(R.id.tv_fragment_posts_search).performClick();
        waitFor("the hits", () -> list.getCount() == 8);
        query.setText("");
        screen.findViewById(R.id.tv_fragment_posts_search).performClick();
        waitFor("page 1", () -> list.getCount() == 10);
        // After the short search page, clearing the query must still let load-more fetch page 2,
        // giving 10 + 2 = 12 rows.
        pull(screen.findViewById(R.id.ptrl_posts_fragment), list, true);
        waitFor("page 2", () -> list.getCount() == 12);
        assertEachOnce(list, 0);

        // a topic with 11 replies: after one's own reply, load-more reaches the newest
        int topic = 0;
        // Searches for the row holding topic 1, since its place in the list depends on the order
        // the list uses.
        while (((Post) list.getItemAtPosition(topic)).getId() != 1) {
            topic++;
        }
        click(list, topic);
        ListView replies = list(screen, R.id.lv_posts_post_detail);
        View layout = screen.findViewById(R.id.ptrl_post_detail_fragment);
        // Page 1 of the detail holds 11 rows, the head and 10 replies; page 2 adds the 11th reply
        // for 12.
        waitFor("page 1 of the replies", () -> replies.getCount() == 11);
        pull(layout, replies, true);
        waitFor("page 2 of the replies", () -> replies.getCount() == 12);
        settle();
        ((EditText) screen.findViewById(R.id.et_post_post_detail)).setText("我的回复");
        screen.findViewById(R.id.btn_post_post_detail).performClick();
        waitFor("the reply", () -> "发布成功!".equals(lastToast()));
        // Own reply makes 12 replies. The detail reloads to page 1 (11 rows), and load-more then
        // gives 13 with the new reply last at index 12.
        waitFor("page 1 again", () -> replies.getCount() == 11);
        pull(layout, replies, true);
        waitFor("the newest reply", () -> replies.getCount() == 13);
        assertEquals("我的回复", ((Post) replies.getItemAtPosition(12)).getContent());
        // Starts at 1 to skip the topic head, whose post may share an id with nothing else but is
        // not a reply.
        assertEachOnce(replies, 1);
    }

    @Test
    public void aPullThatFailedOfflineWorksOnTheNextPull() throws Exception {
        login("student1", "123456");
        for (int i = 1; i <= 10; i++) {
            send("/bbs/topic/publish", "plateId", "1", "title", "练习" + i, "content", "第" + i + "篇");
        }
        for (int i = 1; i <= 9; i++) {
            send("/bbs/reply/publish", "topicId", 1, "content", "回复" + i);
        }
        // a failed load-more: the next pull brings the page that failed
        ListView boards = tab();
        View layout = main.get().findViewById(R.id.ptrl_bbs_fragment);
        // Each list gets one failed load-more while offline; the following pull must bring exactly
        // the page that failed, with no row twice.
        pullOffline(layout, boards, true, "加载失败");
        pull(layout, boards, true);
        waitFor("page 2 of the boards", () -> boards.getCount() == 12);
        assertEachBoardOnce(boards);

        BaseActivity screen = board(0);
        ListView topics = list(screen, R.id.lv_posts_posts_fragment);
        View topicLayout = screen.findViewById(R.id.ptrl_posts_fragment);
        waitFor("the topics", () -> topics.getCount() == 10);
        pullOffline(topicLayout, topics, true, "加载失败");
        pull(topicLayout, topics, true);
        waitFor("page 2 of the topics", () -> topics.getCount() == 12);
        assertEachOnce(topics, 0);

        int topic = 0;
        while (((Post) topics.getItemAtPosition(topic)).getId() != 1) {
            topic++;
        }
        click(topics, topic);
        ListView replies = list(screen, R.id.lv_posts_post_detail);
        View replyLayout = screen.findViewById(R.id.ptrl_post_detail_fragment);
        waitFor("page 1 of the replies", () -> replies.getCount() == 11);
        pullOffline(replyLayout, replies, true, "加载失败");
        pull(replyLayout, replies, true);
        waitFor("page 2 of the replies", () -> replies.getCount() == 12);
        assertEachOnce(replies, 1);
        // a failed refresh closes as failed, and a pull refreshes again
        settle();
        // A refresh that fails offline shows 刷新失败, and the next pull down reloads page 1.
        pullOffline(replyLayout, replies, false, "刷新失败");
        pull(replyLayout, replies, false);
        waitFor("page 1 again", () -> replies.getCount() == 11);
    }

    @Test
    public void anUploadCutOffByTheNetworkStartsAgainWithThePicturesLeft() throws Exception {
        login("student1", "123456");
        File kept = picture("left.png", 0x336699), dropped = picture("dropped.png", 0x996633);
        // a reply: the second upload can't connect; the user drops that picture and sends again
        BaseActivity screen = topic(1);
        ListView list = list(screen, R.id.lv_posts_post_detail);
        pick(screen, R.id.btn_add_img_post_detail, R.id.gv_add_img_post_detail, kept, dropped);
        View send = screen.findViewById(R.id.btn_post_post_detail);
        send.performClick();
        // The second upload fails to connect; the user removes that picture and sends again, and
        // only the kept picture is published.
        cutOff();
        drop(screen, R.id.gv_add_img_post_detail);
        send.performClick();
        waitFor("the reply", () -> list.getCount() == 4);
        assertArrayEquals(Files.readAllBytes(kept.toPath()), fetch(((Post) list.getItemAtPosition(3)).getContentImage()));

        // a new topic, the same way
        BaseActivity board = board(0);
        ListView topics = list(board, R.id.lv_posts_posts_fragment);
        waitFor("the topics", () -> topics.getCount() == 2);
        tapRightText(board, "发贴");
        ((EditText) board.findViewById(R.id.et_post_title_release_post)).setText("一张图");
        pick(board, R.id.btn_add_img_release_post, R.id.gv_add_img_release_post, kept, dropped);
        // Tapped directly rather than through tapRightText, because that helper's looper run would
        // start the uploads before cutOff switches the host.
        board.getRightText().performClick();
        cutOff();
        drop(board, R.id.gv_add_img_release_post);
        tapRightText(board, "发布");
        waitFor("the topic list", () -> fragment(board, ReleasePostFragment.class) == null);
        ListView shown = list(board, R.id.lv_posts_posts_fragment);
        waitFor("the new topic", () -> shown.getCount() == 3);
        assertArrayEquals(Files.readAllBytes(kept.toPath()), fetch(((Post) shown.getItemAtPosition(0)).getContentImage()));
    }

    // ---- steps ----

    /** Makes the app's next requests fail to connect; points it back at the backend once the upload failure shows. */
    private void cutOff() throws Exception {
        // Restores the backend only after the 网络异常,请稍后再试 toast, so later steps reach the server
        // again.
        ApiURL.SERVER_HOST = "http://127.0.0.1:1/renwoxue";
        waitFor("the upload failure", () -> "网络异常,请稍后再试".equals(lastToast()));
        ApiURL.SERVER_HOST = server.baseUrl();
    }

    /** A pull while the backend can't be reached; waits for the layout to show the result, then reconnects. */
    private void pullOffline(View layout, ListView list, boolean up, String result) throws Exception {
        ApiURL.SERVER_HOST = "http://127.0.0.1:1/renwoxue";
        pull(layout, list, up);
        // The layout's child 2 carries the load-more result text and child 1 the refresh result,
        // so up reads index 2; the text must equal result, such as 加载失败.
        TextView shown = (TextView) ((ViewGroup) layout).getChildAt(up ? 2 : 1);
        waitFor(result, () -> result.equals(shown.getText().toString()));
        ApiURL.SERVER_HOST = server.baseUrl();
        // Lets the failed pull's layout close so the next pull starts from rest.
        settle();
    }

    /** Taps the grid's last picture, which removes it. */
    private static void drop(Activity host, int gridId) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) host.findViewById(gridId);
        assertTrue(grid.isShown());
        // The grid's last cell is the add cell (pick() checks pictures + 1 cells), so count - 2 is
        // the last picture. For example, two pictures make 3 cells and tapping index 1 leaves 2.
        click(grid, grid.getCount() - 2);
        assertEquals(2, grid.getCount());
    }

    /** Taps the title bar's right text, which must show with that word. */
    private static void tapRightText(BaseActivity screen, String word) throws Exception {
        assertTrue(word + " is not shown", screen.getRightText().isShown());
        assertEquals(word, screen.getRightText().getText().toString());
        screen.getRightText().performClick();
        run(100);
    }

    /** Sends a request through the app's network layer, as the logged-in user; waits for its success. */
    private static void send(String path, Object... params) throws Exception {
        // A one-element array lets the anonymous request set the flag that the wait condition
        // reads.
        boolean[] done = {false};
        ApiRequest<ApiMsg> request = new ApiRequest<ApiMsg>(path) {
            @Override
            protected void onSuccess(ApiMsg result) {
                done[0] = true;
            }
        };
        // params must come as name, value pairs; an odd count would fail at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            request.addParam((String) params[i], params[i + 1]);
        }
        request.post();
        waitFor(path, () -> done[0]);
    }

    /** Opens the main screen and its BBS tab; returns the board list once it has loaded. */
    private ListView tab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) main.get().findViewById(R.id.rb_main_bbs)).performClick();
        run(100);
        ListView boards = list(main.get(), R.id.lv_plate_bbs_fragment);
        waitFor("the boards", () -> boards.getCount() > 0);
        // The extra run lets the list's rows lay out after the first page arrives.
        run(100);
        return boards;
    }

    /** Taps a board on the tab and returns the screen it opens. */
    private BaseActivity board(int position) throws Exception {
        if (main == null) {
            tab();
        }
        click(list(main.get(), R.id.lv_plate_bbs_fragment), position);
        return (BaseActivity) next(main.get());
    }

    /** Opens a topic of board 学习交流 from the tab; topic 1 (指针怎么理解？) has two replies. */
    private BaseActivity topic(int id) throws Exception {
        BaseActivity screen = board(0);
        ListView topics = list(screen, R.id.lv_posts_posts_fragment);
        waitFor("the topics", () -> topics.getCount() == 2);
        // Board 0 has two topics, so the row whose id matches is opened: row 0 if it matches,
        // otherwise row 1.
        click(topics, ((Post) topics.getItemAtPosition(0)).getId() == id ? 0 : 1);
        ListView replies = list(screen, R.id.lv_posts_post_detail);
        // The wait expects three rows, the head and two replies, which is what topic 1 has.
        waitFor("the replies", () -> replies.getCount() == 3);
        return screen;
    }

    /** Opens the image grid, taps its add cell, picks the pictures in the selector and hands its result back. */
    private static void pick(Activity host, int addButton, int gridId, File... pictures) throws Exception {
        host.findViewById(addButton).performClick();
        run(100);
        AdapterView<?> grid = (AdapterView<?>) host.findViewById(gridId);
        // The grid's last cell is the add cell, which starts the selector for a result.
        click(grid, grid.getCount() - 1);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
        run(100);
        AdapterView<?> images = (AdapterView<?>) selector.findViewById(R.id.stubs_grid);
        for (File picture : pictures) {
            // Files are matched by equality, and clicking follows the order of pictures, so that
            // order becomes the selection order. A picture missing from the selector is simply not
            // clicked, which the count check at the end catches.
            for (int i = 0; i < images.getCount(); i++) {
                if (((File) images.getItemAtPosition(i)).equals(picture)) {
                    click(images, i);
                }
            }
        }
        selector.findViewById(R.id.stubs_done).performClick();
        assertTrue(selector.isFinishing());
        // The selector's result is handed to the host by hand, since the shadow does not forward
        // it on its own.
        shadowOf(host).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        run(100);
        // One cell per picture plus the add cell.
        assertEquals(pictures.length + 1, grid.getCount());
    }

    /** A picture in the device's pictures folder. */
    private static File picture(String name, int rgb) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // An 8x8 image with only pixel (0,0) set to rgb, so pictures of different colours give
        // different bytes to compare.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Downloads what the stand-in serves at the address. */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A pull on the list's refresh layout: down refreshes, up loads more. */
    private static void pull(View layout, ListView list, boolean up) throws Exception {
        // Scrolls to the list's end in the pull's direction, so the gesture reaches the layout at
        // the list's edge rather than scrolling the list.
        list.setSelection(up ? list.getCount() - 1 : 0);
        run(100);
        long t = SystemClock.uptimeMillis();
        // The touch starts at y 400 and moves to 0 for up or 800 for down in 8 steps of 50 px. For
        // example, step 4 going up is at 400 + (0 - 400) * 4 / 8 = 200.
        float y = 400, to = up ? 0 : 800;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 8; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + (to - y) * i / 8, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
        run(100);
    }

    /** Lets the refresh layout show its result and close. */
    private static void settle() {
        // Advances the main looper's clock by two seconds so delayed close actions of the layout
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void click(AdapterView<?> list, int position) throws Exception {
        list.setSelection(position);
        run(100);
        // getChildAt takes an index among visible rows, so the position is offset by the first
        // visible one. For example, position 12 with row 5 first visible uses child 7.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        run(200);
    }

    private static View row(ListView list, int position) throws Exception {
        list.setSelection(position);
        run(100);
        // Same offset as in click(), after scrolling the row into view so its view exists.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String uri(View image) {
        // The image view's controller string includes the image address, which the checks search
        // for a path.
        return String.valueOf(((SimpleDraweeView) image).getController());
    }

    /** No row from the given position on shows a post twice (a topic's first row is the topic itself). */
    private static void assertEachOnce(ListView list, int from) {
        // from skips leading rows, such as a topic's head row, that are not counted.
        Post[] posts = new Post[list.getCount() - from];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = (Post) list.getItemAtPosition(from + i);
        }
        // Equal counts of rows and distinct ids mean no post is listed twice.
        assertEquals(posts.length, Arrays.stream(posts).map(Post::getId).distinct().count());
    }

    private static void assertEachBoardOnce(ListView boards) {
        String[] names = new String[boards.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Plate) boards.getItemAtPosition(i)).getName();
        }
        // The names go into the failure message. The non-empty check stops an empty list from
        // passing the distinct test.
        assertEquals(Arrays.toString(names), names.length, Arrays.stream(names).distinct().count());
        assertFalse(names.length == 0);
    }
}
