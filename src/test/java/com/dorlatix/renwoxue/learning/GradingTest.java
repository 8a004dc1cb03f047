/*
 * Builds answer sheets from hand-made choice, fill-in and true/false questions and checks how
 * AnswerFragment grades them. Each test fills the three question lists through the blank, choice
 * and judgment helpers. sheet then opens the fragment on those lists. colours and text read back
 * each cell's state and the answered, right and score lines. The lists are instance fields, and
 * JUnit makes a fresh instance per test, so each test starts with them empty.
 */
package com.dorlatix.renwoxue.learning;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.renwoxue.AppTestSupport;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.ChoiceQuestion;
import com.dorlatix.renwoxue.entity.CompletionQuestion;
import com.dorlatix.renwoxue.entity.JudgmentQuestion;
import com.dorlatix.renwoxue.frame.BaseActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The answer sheet's grading: each question kind and key form, right, wrong and unanswered. */
public class GradingTest extends AppTestSupport {
    private final List<ChoiceQuestion> choices = new ArrayList<>();
    private final List<CompletionQuestion> blanks = new ArrayList<>();
    private final List<JudgmentQuestion> judgments = new ArrayList<>();

    @Test
    public void fillInKeysOfEveryForm() throws Exception {
        // The keys in this test use three separators: "//" between accepted alternatives, ";;"
        // between the keys of separate blanks, and ",," between keys that may fill the blanks in
        // any order.
        blank("CPU//中央处理器", "中央处理器");   // one blank, alternatives
        blank("CPU//中央处理器", "GPU");
        blank("单", "单");                        // one plain blank
        blank("单", "双");
        blank("控制器;;存储器", "控制器", "存储器");  // a key per blank
        blank("控制器;;存储器", "控制器", "内存");
        // A blank left null still counts the question as answered, but it is graded wrong: it is
        // the seventh cell, O, and one of the 13 answered.
        blank("控制器;;存储器", "控制器", null);     // a blank left unfilled
        blank("控制器;;存储器//内存", "控制器", "内存");
        blank("控制器;;存储器//内存", null, "内存");
        blank("红,,绿,,蓝", "蓝", "红", "绿");      // any order
        blank("红,,绿,,蓝", "黄", "绿", "蓝");
        // Giving the same key to two blanks is graded wrong (O), even though each word is in the
        // key.
        blank("红,,绿,,蓝", "红", "红", "蓝");
        blank("红,,绿,,蓝", "红", null, "蓝");
        blank("控制器;;存储器", null, null);        // unanswered
        // No answer is ever set here, so this question stays unanswered like the one above, making
        // 15 cells with 13 answered.
        blanks.add(new CompletionQuestion("单", "_", null, null, null)); // never shown

        BaseActivity a = sheet(0);
        // There are fifteen cells, in the order the questions were added; the G cells at positions
        // 1, 3, 5, 8 and 10 are the five right answers counted below.
        assertEquals("GOGOGOOGOGOOOWW", colours(a, R.id.completion));
        assertEquals("已答题 13 /15", text(a, R.id.answer_choice));
        assertEquals("答对 5 道题", text(a, R.id.answer_right));
    }

    @Test
    public void choiceAndTrueFalseGivenAScoreThatIsUploaded() throws Exception {
        // A lower-case "a" against the key "A" is graded right and gives the first G.
        choice("A", "a");
        choice("AC", "AC");
        choice("B", "C");
        choice("D", null);
        judgment("1", "1");
        judgment("0", "1");
        judgment("1", null);

        BaseActivity a = sheet(1);
        // The W cells are the unanswered questions; with no fill-in questions in the lists, the
        // completion section is hidden.
        assertEquals("GGOW", colours(a, R.id.choice));
        assertEquals("GOW", colours(a, R.id.judgment));
        assertEquals(View.GONE, a.findViewById(R.id.completion).getVisibility());
        assertEquals("已答题 5 /7", text(a, R.id.answer_choice));
        assertEquals("答对 3 道题", text(a, R.id.answer_right));
        // 3 * 100 / 7, rounded down
        assertEquals("你的得分为 42", text(a, R.id.score_tv));
        // The upload result arrives later as a toast, so the test polls for it instead of checking
        // at once.
        waitFor("the upload", () -> "分数已上传到服务器".equals(lastToast()));
    }

    @Test
    public void aSheetLongerThanTheScreenShowsAndCountsEveryCell() throws Exception {
        // Forty cells run past one screen; counting 40 children checks that every cell is laid
        // out, not just the visible ones.
        for (int i = 0; i < 40; i++) {
            choice("A", "A");
        }
        judgment("1", "0");

        BaseActivity a = sheet(1);
        assertEquals(40, colours(a, R.id.choice).length());
        assertEquals("已答题 41 /41", text(a, R.id.answer_choice));
        assertEquals("答对 40 道题", text(a, R.id.answer_right));
    }

    /**
     * Each answer string fills one blank in order; a null entry leaves that blank empty.
     */
    private void blank(String key, String... answers) {
        CompletionQuestion q = new CompletionQuestion(key, "_", null, null, null);
        q.setMyAnswer(answers);
        blanks.add(q);
    }

    private void choice(String key, String answer) {
        ChoiceQuestion q = new ChoiceQuestion(key, "?", null, null, null);
        q.setMyAnswer(answer);
        choices.add(q);
    }

    private void judgment(String key, String answer) {
        // A true/false question gets its given answer through the constructor rather than a
        // setter.
        judgments.add(new JudgmentQuestion(key, "?", null, null, null, answer));
    }

    /** The answer sheet of these questions for integrated test 2 (mark 1) or special practice (mark 0). */
    private BaseActivity sheet(int mark) throws Exception {
        // Logs in first, opens AnswerFragment with the arguments newInstance builds, and runs 200
        // ms of queued work so the sheet is laid out before it is read.
        login("student1", "123456");
        BaseActivity a = open(AnswerFragment.class,
                AnswerFragment.newInstance(choices, blanks, judgments, "第二章综合训练", 2, mark).getArguments());
        run(200);
        return a;
    }

    /** Each cell of a section: G right, O wrong, W unanswered. */
    private static String colours(BaseActivity a, int section) {
        // Each section layout holds its own question_recycler, whose children are the cells in
        // question order.
        ViewGroup cells = (ViewGroup) a.findViewById(section).findViewById(R.id.question_recycler);
        StringBuilder colours = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            GradientDrawable cell = (GradientDrawable) cells.getChildAt(i).findViewById(R.id.subject_dialog_item_tv).getBackground();
            int colour = cell.getColor().getDefaultColor();
            // Any colour other than the three known fills becomes '?', so an unexpected cell state
            // makes the string comparison fail.
            colours.append(colour == 0xFF43A047 ? 'G' : colour == 0xFFF0812E ? 'O' : colour == 0xFFFFFFFF ? 'W' : '?');
        }
        return colours.toString();
    }

    private static String text(BaseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
