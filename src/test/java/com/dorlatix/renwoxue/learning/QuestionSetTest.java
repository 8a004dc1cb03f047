/*
 * Drives the practice, integrated test and mock exam flows through the real screens, starting each
 * from a tile of the Home grid. The tests check titles, page numbers, grading, uploads and
 * analysis pages. tile logs in, stores the subject preferences and taps a grid cell. The tests
 * then step through questions with forward and page, answer through option and fill, and reach
 * views by their shown text with find and click. Most steps then run the main looper for a fixed
 * time, because loading and page changes finish later. Dialogs are read back through Robolectric's
 * latest-dialog shadows, so each check reads the dialog opened just before it.
 */
package com.dorlatix.renwoxue.learning;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.renwoxue.AppTestSupport;
import com.dorlatix.renwoxue.HomeFragment;
import com.dorlatix.renwoxue.MainActivity;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.personal.MyScoreFragment;
import com.dorlatix.renwoxue.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question sets behind the Home tiles 80003, 80004 and 80005, done as a user would. */
public class QuestionSetTest extends AppTestSupport {
    /**
     * This toast text appears once a score reaches the server; the tests wait for it, or after
     * practice check that it never appears.
     */
    private static final String UPLOADED = "分数已上传到服务器";

    @Test
    public void practiceByKnowledgePointAnswersEveryKindAndShowsNoScore() throws Exception {
        // Tile 2 with subject 1 opens the knowledge-point practice; its catalogue is reached in
        // three clicks: chapter, then section, then knowledge point.
        BaseActivity a = tile(2, 1);
        assertEquals("同步训练", title(a));
        waitFor("the catalogue", () -> find(a, "第一章 计算机概述") != null);
        click(a, "第一章 计算机概述");
        click(a, "1.1 计算机的发展");
        click(a, "电子管时代");
        waitFor("the questions", () -> a.findViewById(R.id.question_layout).getVisibility() == View.VISIBLE);
        assertEquals("1.1 计算机的发展", title(a));
        assertEquals("电子管时代", text(a, R.id.question_knowledge));
        // The set holds nine questions in this order: two single choice, two multiple choice,
        // three fill-ins and two true/false.
        assertEquals("1/9", text(a, R.id.question_number));

        // single choice with text options; there is no page before the first
        assertEquals("单", text(a, R.id.question_mark));
        // Option A is the key here and is the first of the eight right answers.
        page(a).findViewById(R.id.answer_A).performClick();
        // Going back from the first question stays on it and shows the start-reached toast.
        a.findViewById(R.id.question_ahead).performClick();
        assertEquals("已经到头了", lastToast());
        // single choice with image options and a question image shown full screen
        View p = forward(a);
        ViewGroup images = (ViewGroup) p.findViewById(R.id.question_type2_image);
        ((AdapterView<?>) images).performItemClick(images.getChildAt(0), 0, 0);
        // Tapping the question image opens a one-page viewer dialog; it is dismissed so that later
        // dialog lookups see the next dialog.
        assertEquals(1, viewerPages());
        ShadowDialog.getLatestDialog().dismiss();
        // a second tap clears the choice, a third makes it again
        for (int i = 0; i < 3; i++) {
            option(p, 1).performClick();
        }
        // After three taps option 1 is selected again, which the test reads from the background
        // resource it was created from.
        assertEquals(R.drawable.bg_question_choice_2, shadowOf(option(p, 1).getBackground()).getCreatedFromResId());
        // multiple choice, text then image options
        p = forward(a);
        assertEquals("多", text(a, R.id.question_mark));
        p.findViewById(R.id.answer_A).performClick();
        p.findViewById(R.id.answer_C).performClick();
        p = forward(a);
        option(p, 0).performClick();
        option(p, 1).performClick();
        // fill-in: one blank with alternatives, two blanks, three in any order
        p = forward(a);
        assertEquals("填", text(a, R.id.question_mark));
        // Each fill call asserts that the page has exactly as many blanks as answers given.
        fill(p, "中央处理器");
        fill(forward(a), "控制器", "存储器");
        fill(forward(a), "蓝", "红", "绿");
        // true/false: the second answer is wrong
        p = forward(a);
        assertEquals("判", text(a, R.id.question_mark));
        p.findViewById(R.id.radio_1).performClick();
        forward(a).findViewById(R.id.radio_1).performClick();
        // On the last question the next button reads as finished, so the next forward submits the
        // set.
        assertEquals("完成", text(a, R.id.question_next));

        // leaving asks first
        a.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出后不会记录此次做题成绩，并且不能查看答案及解析，是否继续退出？", shadowOf(leave).getMessage().toString());
        // The negative button keeps the user on the question, and the forward that follows
        // finishes the set.
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        forward(a);

        assertEquals("答案", title(a));
        // All nine are answered and eight are right; practice hides the score block, and after 500
        // ms no upload toast has appeared.
        assertEquals("已答题 9 /9", text(a, R.id.answer_choice));
        assertEquals("答对 8 道题", text(a, R.id.answer_right));
        assertEquals(View.GONE, a.findViewById(R.id.score).getVisibility());
        run(500);
        assertNotEquals(UPLOADED, lastToast());
    }

    @Test
    public void integratedTestUploadsTheScoreToThePersonalList() throws Exception {
        // Tile 3 lists the integrated tests of subject 1.
        BaseActivity a = tile(3, 1);
        assertEquals("试题列表", title(a));
        waitFor("the tests", () -> find(a, "第一章综合训练") != null);
        // a long press opens nothing
        longPress(find(a, "第二章综合训练"));
        assertEquals("试题列表", title(a));
        click(a, "第一章综合训练");
        waitFor("the questions", () -> a.findViewById(R.id.question_layout).getVisibility() == View.VISIBLE);
        assertEquals("综合训练", title(a));
        page(a).findViewById(R.id.answer_A).performClick();
        // Seven forwards from question 1 reach question 8, the first true/false question.
        for (int i = 0; i < 7; i++) {
            forward(a);
        }
        // 对 to both true/false questions: the first key is 对, the second 错
        page(a).findViewById(R.id.radio_1).performClick();
        forward(a).findViewById(R.id.radio_1).performClick();
        forward(a);
        assertEquals("已答题 3 /9", text(a, R.id.answer_choice));
        // Two of the nine are right, the first choice and the first true/false, so the score is 2
        // * 100 / 9 = 22 after integer division.
        assertEquals("你的得分为 22", text(a, R.id.score_tv));
        run(100);
        // A positive width after layout shows that the score text is actually drawn, not just set.
        assertTrue(a.findViewById(R.id.score_tv).getWidth() > 0);
        waitFor("the upload", () -> UPLOADED.equals(lastToast()));

        // the analysis shows the answer given to each true/false question
        ViewGroup judgments = (ViewGroup) a.findViewById(R.id.judgment).findViewById(R.id.question_recycler);
        // Tapping the first true/false cell opens the analysis at question 8, which shows the key
        // and the given answer side by side.
        judgments.getChildAt(0).findViewById(R.id.subject_dialog_item_tv).performClick();
        run(200);
        assertEquals("8/9", text(a, R.id.question_number));
        assertEquals("对", text(page(a), R.id.analysis_right_answer));
        assertEquals("对", text(page(a), R.id.analysis_my_answer));
        a.findViewById(R.id.question_next).performClick();
        run(100);
        assertEquals("错", text(page(a), R.id.analysis_right_answer));
        assertEquals("对", text(page(a), R.id.analysis_my_answer));

        // The personal score list must then have this test, with 22, as its first row.
        BaseActivity scores = open(MyScoreFragment.class, null);
        waitFor("the score list", () -> find(scores, "第一章综合训练") != null);
        ListView list = (ListView) scores.findViewById(R.id.score_list);
        assertEquals("第一章综合训练", text(list.getChildAt(0), R.id.tv_personal_score_title));
        assertEquals("22分", text(list.getChildAt(0), R.id.tv_personal_score_score));
    }

    @Test
    public void aRestartWhileTheQuestionsLoadAsksOnce() throws Exception {
        login("student1", "123456");
        // The setup matches tile, but cell 3 is tapped directly and the started screen is built
        // through an ActivityController, so the test can drive its lifecycle.
        FileUtils.saveIntPref("home_subject_id", 1);
        HomeFragment.setReLogin(false);
        BaseActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(100);
        ((GridView) main.findViewById(R.id.fragment_home_grid_view)).getChildAt(3).findViewById(R.id.ll_home_grid_view_icon).performClick();
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        BaseActivity a = screen.get();
        waitFor("the tests", () -> find(a, "第一章综合训练") != null);
        // the user leaves the app and comes back before the questions arrive
        find(a, "第一章综合训练").performClick();
        // Runs the fragment switch at once, so that the lifecycle cycle below happens while the
        // questions are still loading.
        a.getSupportFragmentManager().executePendingTransactions();
        // Going from pause through to resume mimics leaving the app and coming back; the questions
        // must still appear and stay on question 1.
        screen.pause().stop().restart().start().resume();
        waitFor("the questions", () -> a.findViewById(R.id.question_layout).getVisibility() == View.VISIBLE);
        run(300);
        assertEquals("1/9", text(a, R.id.question_number));
    }

    @Test
    public void aSubjectWithoutTestsShowsItsNotice() throws Exception {
        // Subject 3 has no integrated tests, so the test checks its notice dialog and placeholder
        // text.
        BaseActivity a = tile(3, 3);
        waitFor("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该科目暂时没有录入单元，你可以选择其他科目进行练习",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("请选择其他科目", text(a, R.id.tv_no_project));
    }

    @Test
    public void mockExamChecksThePasswordAndEndsWhenTimeRunsOut() throws Exception {
        BaseActivity a = tile(4, 1);
        // A wrong password keeps the questions closed and shows the refusal in the placeholder;
        // back then returns to the exam list.
        exam(a, "123456");
        waitFor("the refusal", () -> "考试密码错误".equals(text(a, R.id.tv_no_project)));
        a.onBackPressed();
        run(200);
        exam(a, "888888");
        waitFor("the questions", () -> a.findViewById(R.id.question_layout).getVisibility() == View.VISIBLE);
        assertEquals("模拟考试", title(a));
        // 9 questions, 30 s each
        assertEquals("04:30/04:30", text(a, R.id.my_timer));
        page(a).findViewById(R.id.answer_A).performClick();
        // After 260 of the 270 seconds the exam is still open and the timer shows less than a
        // minute left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(260));
        assertEquals("模拟考试", title(a));
        assertTrue(text(a, R.id.my_timer).matches("04:30/00:\\d\\d"));
        // Twenty more seconds passes the limit, so the exam submits itself; one right answer out
        // of nine gives 1 * 100 / 9 = 11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("答案", title(a));
        assertEquals("你的得分为 11", text(a, R.id.score_tv));
        waitFor("the upload", () -> UPLOADED.equals(lastToast()));
    }

    @Test
    public void analysisShowsEachAnswerAndItsImages() throws Exception {
        BaseActivity a = tile(4, 1);
        exam(a, "888888");
        waitFor("the questions", () -> a.findViewById(R.id.question_layout).getVisibility() == View.VISIBLE);
        // B is wrong for question 1, whose key is A; 300 seconds then ends the exam with every
        // other question unanswered.
        page(a).findViewById(R.id.answer_B).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        ViewGroup choices = (ViewGroup) a.findViewById(R.id.choice).findViewById(R.id.question_recycler);
        // Cell index 1 of the choice section opens question 2 in the analysis.
        choices.getChildAt(1).findViewById(R.id.subject_dialog_item_tv).performClick();
        run(200);
        assertEquals("答案及解析", title(a));
        assertEquals("2/9", text(a, R.id.question_number));
        View p = page(a);
        assertEquals("B", text(p, R.id.analysis_right_answer));
        assertEquals("未作答", text(p, R.id.analysis_my_answer));
        assertEquals("内存条是存储器。", text(p, R.id.analysis_tv));
        assertEquals(1, analysisImagePages(p));
        a.findViewById(R.id.question_ahead).performClick();
        run(200);
        assertEquals("A", text(page(a), R.id.analysis_right_answer));
        assertEquals("B", text(page(a), R.id.analysis_my_answer));
        // the fill-in questions were never shown before the time ran out
        for (int i = 0; i < 4; i++) {
            // Four steps forward from question 1 reach question 5, the first fill-in, whose key is
            // shown raw with its alternative separator.
            a.findViewById(R.id.question_next).performClick();
            run(100);
        }
        p = page(a);
        assertEquals("CPU//中央处理器", text(p, R.id.analysis_right_answer));
        assertEquals("未作答", text(p, R.id.analysis_my_answer));
        assertEquals(1, analysisImagePages(p));
        // Four more steps reach question 9, the second true/false question with key 错, and
        // pressing next from there shows the nothing-more toast.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.question_next).performClick();
            run(100);
        }
        p = page(a);
        assertEquals("错", text(p, R.id.analysis_right_answer));
        assertEquals("内存断电后数据丢失。", text(p, R.id.analysis_tv));
        assertEquals(1, analysisImagePages(p));
        a.findViewById(R.id.question_next).performClick();
        assertEquals("没有了", lastToast());
    }

    /** Logged in as student1 with the subject chosen, taps the Home tile at that grid position. */
    private static BaseActivity tile(int position, int subjectId) throws Exception {
        // The subject id, the title and the relogin flag are all set before MainActivity is built,
        // so its setup sees them.
        login("student1", "123456");
        FileUtils.saveIntPref("home_subject_id", subjectId);
        FileUtils.savePref("home_title_content", "计算机基础");
        HomeFragment.setReLogin(false);
        BaseActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(100);
        GridView grid = (GridView) main.findViewById(R.id.fragment_home_grid_view);
        // Positions count the grid children from 0; the click starts a new activity, which next
        // returns.
        grid.getChildAt(position).findViewById(R.id.ll_home_grid_view_icon).performClick();
        return (BaseActivity) next(main);
    }

    /** Opens the first mock exam of the list with that password. */
    private static void exam(BaseActivity a, String password) throws Exception {
        // Waits for the list, taps the exam and types into the password dialog that opens;
        // run(200) lets the check finish.
        waitFor("the exams", () -> find(a, "计算机基础期中模拟") != null);
        click(a, "计算机基础期中模拟");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_dialog_password)).setText(password);
        dialog.findViewById(R.id.tv_dialog_password_confirm).performClick();
        run(200);
    }

    /** The page the question pager shows: the one numbered as its current item. */
    private static View page(BaseActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.question_page);
        // The pager keeps neighbouring pages as children in no fixed order, so the current page is
        // the child showing text that starts with its number and "、", for example "3、" for item 2.
        String number = (pager.getCurrentItem() + 1) + "、";
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (find(pager.getChildAt(i), v -> v.getText().toString().startsWith(number)) != null) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child of the pager shows the current number.
        throw new AssertionError("no page " + number);
    }

    private static View forward(BaseActivity a) throws Exception {
        a.findViewById(R.id.question_next).performClick();
        run(100);
        // After the last question the question layout is gone, so null is returned instead of a
        // page.
        return a.findViewById(R.id.question_layout) == null ? null : page(a);
    }

    private static View option(View page, int index) {
        // index counts the option rows of an image-option question, starting from 0.
        return ((ViewGroup) page.findViewById(R.id.question_type_2)).getChildAt(index).findViewById(R.id.choice_item);
    }

    private static void fill(View page, String... answers) {
        List<EditText> blanks = new ArrayList<>();
        ViewGroup words = (ViewGroup) page.findViewById(R.id.question_type2_flowlayout);
        for (int i = 0; i < words.getChildCount(); i++) {
            // The blanks are the EditText children of the flow layout, taken in order among the
            // words.
            if (words.getChildAt(i) instanceof EditText) {
                blanks.add((EditText) words.getChildAt(i));
            }
        }
        // If the counts differ the test fails before any text is typed.
        assertEquals(answers.length, blanks.size());
        for (int i = 0; i < answers.length; i++) {
            blanks.get(i).setText(answers[i]);
        }
    }

    private static int analysisImagePages(View page) {
        ListView images = (ListView) page.findViewById(R.id.analysis_images);
        // Clicks the first image, counts the viewer's pages, then dismisses the viewer so the next
        // dialog lookup sees a new dialog.
        images.performItemClick(images.getChildAt(0), 0, 0);
        int pages = viewerPages();
        ShadowDialog.getLatestDialog().dismiss();
        return pages;
    }

    /** Pages of the full-screen image viewer just shown. */
    private static int viewerPages() {
        Dialog viewer = ShadowDialog.getLatestDialog();
        // Asserts that the viewer is open, then reads its page count from the pager's adapter.
        assertTrue(viewer.isShowing());
        return ((ViewPager) viewer.findViewById(R.id.contentPager)).getAdapter().getCount();
    }

    private static void longPress(View v) throws Exception {
        // The down event is held for one second of looper time, past the long-press timeout,
        // before the up event at 1000 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        run(200);
    }

    private static String title(BaseActivity a) {
        return a.getmTitleView().getText().toString();
    }

    private static String text(BaseActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(BaseActivity a, String text) throws Exception {
        View v = find(a, text);
        // The matched text often sits inside a clickable row, so the click goes to the nearest
        // clickable ancestor.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        run(200);
    }

    private static View find(BaseActivity a, String text) {
        // Matches the exact text among the shown TextViews of the whole window.
        return find(a.getWindow().getDecorView(), v -> v.getText().toString().equals(text));
    }

    /**
     * A TextView predicate, shared by the text lookup and by page.
     */
    private interface Match {
        boolean test(TextView v);
    }

    private static View find(View root, Match match) {
        // Searches depth-first in child order and returns the first shown TextView that matches;
        // hidden views are skipped even when their text matches.
        if (root instanceof TextView && root.isShown() && match.test((TextView) root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
