/*
 * Fills one grid of numbered answer-sheet cells for a single question category, chosen by type 1
 * (choice), 2 (completion) or 3 (judgment). Each cell is colored white when unanswered, green when
 * right and orange when wrong. The question lists are copied once from the AnswerFragment found in
 * the hosting activity. While binding, each answered cell calls addDone and each correct one
 * addRight on the ReturnFragment. Binding the last cell of the last non-empty category calls
 * rightNumber and doneNumber, so returnData must be called before any binding.
 */
package com.dorlatix.renwoxue.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.ChoiceQuestion;
import com.dorlatix.renwoxue.entity.CompletionQuestion;
import com.dorlatix.renwoxue.entity.JudgmentQuestion;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.learning.AnswerFragment;
import com.dorlatix.renwoxue.utils.DpiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder> {
    private Context mContext;
    private ReturnFragment myReturnFragment;

    /**
     * Selects which list this grid shows: 1 choice, 2 completion, 3 judgment; onBindViewHolder
     * binds no cell content for other values.
     */
    private int type;

    /**
     * Own lists filled from the fragment's lists in the constructor; the elements are shared, but
     * later additions or removals in the fragment's lists are not seen here.
     */
    private List<ChoiceQuestion> choiceQuestions = new ArrayList<>();
    private List<CompletionQuestion> completionQuestions = new ArrayList<>();
    private List<JudgmentQuestion> judgmentQuestions = new ArrayList<>();

    /**
     * Set through setOnItemClickLitener; handlers are attached only to cells bound after it is
     * set.
     */
    private OnItemClickListener mOnItemClickListener;

    public RecycleViewAdapter(Context context, int type) {
        this.type = type;
        mContext = context;
        // The context must be a BaseActivity holding an AnswerFragment added with its class name
        // as tag, and that fragment's three lists must be filled before this adapter is created.
        AnswerFragment answerFragment = (AnswerFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag(AnswerFragment.class.getName());
        choiceQuestions.addAll(answerFragment.choiceQuestions);
        completionQuestions.addAll(answerFragment.completionQuestions);
        judgmentQuestions.addAll(answerFragment.judgmentQuestions);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.subject_gridlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Six square cells per row after subtracting 60dp of margins, e.g. a 1080 px screen where
        // 60dp is 180 px gives 150 px cells.
        mParams.width = (DpiUtils.getWidth() - DpiUtils.dipTopx(60)) / 6;
        mParams.height = (DpiUtils.getWidth() - DpiUtils.dipTopx(60)) / 6;

        myViewHolder.mGridItem.setLayoutParams(mParams);
        myViewHolder.mGridItem.setTextSize(16);

        switch (type) {
            case 1:
                ChoiceQuestion choiceQuestion = choiceQuestions.get(position);
                setChoiceType(choiceQuestion, myViewHolder.mGridItem, position + 1);
                break;
            case 2:
                CompletionQuestion completionQuestion = completionQuestions.get(position);
                setCompletionType(completionQuestion, myViewHolder.mGridItem, position + 1);
                break;
            case 3:
                JudgmentQuestion judgmentQuestion = judgmentQuestions.get(position);
                setJudgmentType(judgmentQuestion, myViewHolder.mGridItem, position + 1);
                break;
        }

        // Totals are reported once, when the final cell overall is bound: the last judgment cell
        // if any judgments exist, else the last completion cell, else the last choice cell, and
        // only in the grid whose type owns that cell. Because this check comes after the switch,
        // that cell's own addDone and addRight are already counted.
        if (judgmentQuestions.size() == 0) {
            if (completionQuestions.size() == 0) {
                if (choiceQuestions.size() == 0) {//3题型均为空
                    myReturnFragment.rightNumber();
                    myReturnFragment.doneNumber();
                } else {
                    if (position == choiceQuestions.size() - 1 && type == 1) {
                        myReturnFragment.rightNumber();
                        myReturnFragment.doneNumber();
                    }
                }
            } else {
                if (position == completionQuestions.size() - 1 && type == 2) {
                    myReturnFragment.rightNumber();
                    myReturnFragment.doneNumber();
                }
            }
        } else {
            if (position == judgmentQuestions.size() - 1 && type == 3) {
                myReturnFragment.rightNumber();
                myReturnFragment.doneNumber();
            }
        }

        //判断是否设置了监听器
        if (mOnItemClickListener != null) {
            myViewHolder.mGridItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reads the holder's layout position at click time rather than the bind-time
                    // position, and passes the grid type so the listener can tell which category
                    // was tapped.
                    int pos = myViewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(myViewHolder.mGridItem, pos, type);//调用自定义接口的方法
                }
            });
            myViewHolder.mGridItem.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    int pos = myViewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(myViewHolder.mGridItem, pos, type);//调用自定义接口的方法
                    // Consuming the long press keeps the click handler from also firing.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Size of the list picked by type; any type other than 1 or 2 uses the judgment list.
        return type == 1 ? choiceQuestions.size() : type == 2 ? completionQuestions.size() : judgmentQuestions.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mGridItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            mGridItem = (TextView) itemView.findViewById(R.id.subject_dialog_item_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int type);

        void onItemLongClick(View view, int position, int type);
    }


    /**
     * Callbacks to the owner of the grid: addDone and addRight are called per answered and per
     * correct cell as cells bind, then rightNumber and doneNumber once the final cell is bound.
     */
    public interface ReturnFragment {
        void rightNumber();

        void doneNumber();

        void addDone();

        void addRight();
    }

    /**
     * Must be called before the grid binds any cell, since every answered cell and the final cell
     * call into this callback.
     */
    public void returnData(ReturnFragment myReturnFragment) {
        this.myReturnFragment = myReturnFragment;
    }

    //布置gridview的判断题数据
    private void setJudgmentType(JudgmentQuestion judgmentQuestion, TextView mGridItem, int position) {

        // Numbering continues after choice and completion questions: with 5 choice and 3
        // completion questions, judgment position 0 arrives here as 1 and shows 9.
        mGridItem.setText(String.valueOf(choiceQuestions.size() + position + completionQuestions.size()));

        if (TextUtils.isEmpty(judgmentQuestion.getMyAnswer()))//还没做答
        {

            mGridItem.setTextColor(mContext.getResources().getColor(R.color.blue_03));
            mGridItem.setBackgroundResource(R.drawable.roundsubject_white);
        } else//做完了的内容
        {
            myReturnFragment.addDone();

            // Compared with case-sensitive equals, unlike the case-insensitive checks for choice
            // and completion answers.
            if (judgmentQuestion.getMyAnswer().equals(judgmentQuestion.getAnswer()))//做对了
            {
                mGridItem.setBackgroundResource(R.drawable.roundsubject_green);
                myReturnFragment.addRight();
            } else//做错了
            {
                mGridItem.setBackgroundResource(R.drawable.roundsubject_orange);
            }
        }
    }

    //布置gridview的填空题数据
    private void setCompletionType(CompletionQuestion completionQuestion, TextView mGridItem, int position) {
        boolean isDone = false;
        // One string per blank; a null array or all-empty entries leave the cell white and
        // uncounted.
        String[] myAnswer = completionQuestion.getMyAnswer();
        String mAnswer = completionQuestion.getAnswer().trim();
        StringBuilder stringBuffer = new StringBuilder();
        // The passed position is already 1-based, so with 5 choice questions the first completion
        // cell shows 6.
        mGridItem.setText(String.valueOf(choiceQuestions.size() + position));

        if (myAnswer != null) {
            // Blanks are joined with ";;" like the key, empty ones kept as empty slots, e.g.
            // "a","","c" becomes "a;;;;c;;".
            for (String value : myAnswer) {
                if (!TextUtils.isEmpty(value)) {
                    isDone = true;
                    stringBuffer.append(value + ";;");
                } else {
                    stringBuffer.append(";;");
                }
            }
            // At least one non-empty blank counts the question as done.
            if (isDone)//做过了
            {
                // ";;" separates per-blank answers (a single-blank key has none); the joined text
                // without its trailing ";;" is compared to the whole key first.
                if (!mAnswer.contains(",,"))//有;;或只有一个空
                {
                    // Drops the final ";;" so "a;;b;;" becomes "a;;b" and matches a key "A;;B"
                    // ignoring case; a key holding one answer compares against the single blank's
                    // text.
                    String s = stringBuffer.toString().substring(0, stringBuffer.length() - 2);
                    myReturnFragment.addDone();
                    if (s.equalsIgnoreCase(mAnswer)) {
                        mGridItem.setBackgroundResource(R.drawable.roundsubject_green);
                        myReturnFragment.addRight();
                    } else {
                        if (!mAnswer.contains("//")) {//不包含//的答案，有;;答案填入就是错
                            mGridItem.setBackgroundResource(R.drawable.roundsubject_orange);
                        } else//包含//的答案做法
                        {
                            // Key segments split by ";;" line up with blanks, and "//" separates
                            // accepted alternatives within a segment. With key
                            // "red//crimson;;blue" and answers "Crimson","blue", segment 0 fails
                            // on "red", then matches "crimson" ignoring case, so checkString
                            // becomes "blue"; that last segment matches blank 1, the last blank,
                            // so the cell turns green.
                            int i = 0;
                            boolean isContinue = true;
                            String checkString = mAnswer;
                            while (isContinue) {
                                // p: start of the next ;;-separated segment, i: index of the blank being checked
                                int p = 0;
                                String check = "";

                                // The final segment has no ";;" after it, so this pass is the last
                                // one.
                                if (checkString.contains(";;")) {
                                    check = checkString.substring(0, checkString.indexOf(";;", 0));
                                    p = checkString.indexOf(";;", 0) + 2;
                                } else {
                                    check = checkString;
                                    isContinue = false;
                                }

                                if (check.contains("//"))//含有//
                                {
                                    boolean isGOOn = true;
                                    boolean isMatched = false;
                                    String singleString = check;
                                    while (isGOOn) {
                                        String singleCheck = "";
                                        // k starts from 0 on each pass because singleString is cut
                                        // down after every failed alternative.
                                        int k = 0;
                                        if (singleString.contains("//")) {
                                            singleCheck = singleString.substring(0, singleString.indexOf("//", k));
                                            k = singleString.indexOf("//", k) + 2;
                                        } else {
                                            singleCheck = singleString;
                                            isGOOn = false;
                                        }

                                        // An unfilled (null) blank never matches; blanks beyond
                                        // the key's segments are never checked.
                                        if (singleCheck.equalsIgnoreCase(myAnswer[i])) {
                                            isGOOn = false;
                                            isMatched = true;
                                            continue;
                                        }

                                        // The last alternative of this segment also failed, so the
                                        // whole question is marked wrong.
                                        if (!isGOOn) {
                                            isContinue = false;
                                            mGridItem.setBackgroundResource(R.drawable.roundsubject_orange);
                                            continue;
                                        }
                                        singleString = singleString.substring(k);
                                    }
                                    if (isMatched) {
                                        // Green only once the last blank has matched; earlier
                                        // matches just advance to the next key segment.
                                        if (i == myAnswer.length - 1) {
                                            isContinue = false;
                                            mGridItem.setBackgroundResource(R.drawable.roundsubject_green);
                                            myReturnFragment.addRight();
                                        } else {
                                            checkString = checkString.substring(p);
                                        }
                                    }
                                } else//不包含//的正确答案
                                {
                                    if (check.equalsIgnoreCase(myAnswer[i])) {
                                        if (i == myAnswer.length - 1) {
                                            isContinue = false;
                                            mGridItem.setBackgroundResource(R.drawable.roundsubject_green);
                                            myReturnFragment.addRight();
                                        } else {
                                            checkString = checkString.substring(p);
                                        }
                                    } else {
                                        isContinue = false;
                                        mGridItem.setBackgroundResource(R.drawable.roundsubject_orange);
                                    }
                                }
                                i++;
                            }
                        }
                    }
                } else if (mAnswer.contains(",,"))//有,,
                {
                    myReturnFragment.addDone();
                    // Each blank must take a different entry of the key, in any order.
                    List<String> correctString = new ArrayList<>(Arrays.asList(mAnswer.split(",,")));
                    boolean isRight = true;
                    for (String c : myAnswer) {
                        isRight = isRight && correctString.remove(c);
                    }
                    if (isRight) {
                        mGridItem.setBackgroundResource(R.drawable.roundsubject_green);
                        myReturnFragment.addRight();
                    } else {
                        mGridItem.setBackgroundResource(R.drawable.roundsubject_orange);
                    }
                }
            } else {
                // Nothing was entered in any blank, so neither addDone nor addRight is called.
                mGridItem.setBackgroundResource(R.drawable.roundsubject_white);
                mGridItem.setTextColor(mContext.getResources().getColor(R.color.blue_03));
            }
        } else {
            mGridItem.setBackgroundResource(R.drawable.roundsubject_white);
            mGridItem.setTextColor(mContext.getResources().getColor(R.color.blue_03));
        }

    }

    //布置gridview的选择题数据
    private void setChoiceType(ChoiceQuestion choiceQuestion, TextView mGridItem, int position) {
        // Choice numbering needs no offset because choice cells come first, so position 1 shows 1.
        mGridItem.setText(String.valueOf(position));
        if (!TextUtils.isEmpty(choiceQuestion.getMyAnswer()))//做过了
        {
            myReturnFragment.addDone();
            // The answer is compared ignoring case, so "a" matches a key "A".
            if (choiceQuestion.getMyAnswer().equalsIgnoreCase(choiceQuestion.getAnswer())) {
                mGridItem.setBackgroundResource(R.drawable.roundsubject_green);
                myReturnFragment.addRight();

            } else {
                mGridItem.setBackgroundResource(R.drawable.roundsubject_orange);
            }
        } else//没做过的
        {
            mGridItem.setBackgroundResource(R.drawable.roundsubject_white);
            mGridItem.setTextColor(mContext.getResources().getColor(R.color.blue_03));
        }

    }
}
