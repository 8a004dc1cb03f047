/*
 * Pages through one quiz by laying three question lists end to end: choice questions first, then
 * completion, then judgment. instantiateItem maps a pager position to a question kind and an index
 * within that kind's list, builds the matching view class, and places its root view inside a
 * freshly inflated question_viewpager page, which is the object the pager keys on. The lists are
 * only used for their sizes here; the question views receive positions and indexes, not question
 * objects.
 */
package com.dorlatix.renwoxue.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.ChoiceQuestion;
import com.dorlatix.renwoxue.entity.CompletionQuestion;
import com.dorlatix.renwoxue.entity.JudgmentQuestion;
import com.dorlatix.renwoxue.learning.views.ChoiceView;
import com.dorlatix.renwoxue.learning.views.CompletionView;
import com.dorlatix.renwoxue.learning.views.JudgmentView;

import java.util.List;

/**
 * 做题页面：依次是选择题、填空题、判断题。
 * 每页用作答用的构造方法创建，题目和作答从QuestionFragment的列表中读写。
 */
public class QuestionViewPageAdapter extends PagerAdapter {

    private Context mContext;
    private List<ChoiceQuestion> mChoiceQuestionList;
    private List<CompletionQuestion> mCompletionQuestionList;
    private List<JudgmentQuestion> judgmentQuestionList;

    /**
     * Computed once in the constructor, so items added to or removed from the lists later do not
     * change the page count unless a new adapter is built.
     */
    private final int totalQuestions;

    public QuestionViewPageAdapter(Context context, List<ChoiceQuestion> choiceQuestions, List<CompletionQuestion> completionQuestions,
                                   List<JudgmentQuestion> judgmentQuestions) {
        mContext = context;
        mChoiceQuestionList = choiceQuestions;
        mCompletionQuestionList = completionQuestions;
        judgmentQuestionList = judgmentQuestions;
        totalQuestions = mCompletionQuestionList.size() + mChoiceQuestionList.size() + judgmentQuestionList.size();
    }

    @Override
    public int getCount() {
        return totalQuestions;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View mPagerView = LayoutInflater.from(mContext).inflate(R.layout.question_viewpager, null, false);
        ViewGroup viewGroup = (ViewGroup) mPagerView.findViewById(R.id.rootView);
        View itemView;
        // Example with 3 choice, 2 completion and 4 judgment questions: position 1 is choice 1,
        // position 4 is completion index 4-3=1, and position 7 is judgment index 7-3-2=2.
        if (position < mChoiceQuestionList.size()) {//选择题
            ChoiceView choiceView = new ChoiceView(mContext, position);
            itemView = choiceView.getRootView();
        } else if (position < mChoiceQuestionList.size() + mCompletionQuestionList.size()) {//填空题
            CompletionView completionView = new CompletionView(mContext, position, position - mChoiceQuestionList.size());
            itemView = completionView.getRootView();
        } else {//判断题
            int point = position - mChoiceQuestionList.size() - mCompletionQuestionList.size();
            JudgmentView judgmentView = new JudgmentView(mContext, position, point);
            itemView = judgmentView.getRootView();
        }
        // A root view that still has a parent is removed from it first, because addView throws
        // IllegalStateException for a child that already has one.
        if (itemView != null) {
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            viewGroup.addView(itemView);
        }
        // The outer inflated page, not the question view, is added and returned, so
        // isViewFromObject and destroyItem work on it.
        container.addView(mPagerView);
        return mPagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
