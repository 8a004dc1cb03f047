/*
 * Pages through every question of a quiz in a ViewPager for answer review, ordered as all choice
 * questions, then all completion questions, then all judgment questions. The constructor fixes the
 * page count from the three list sizes. instantiateItem maps a page position back to one list and
 * index, builds the matching question view, and wraps it in a freshly inflated page container.
 * destroyItem later removes that container.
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
 * 处理答案解析
 */

public class AnalysisAdapter extends PagerAdapter {

    private Context mContext;
    private List<ChoiceQuestion> mChoiceQuestionList;
    private List<CompletionQuestion> mCompletionQuestionList;
    private List<JudgmentQuestion> judgmentQuestionList;

    /**
     * Sum of the three list sizes taken once in the constructor, so later changes to the lists do
     * not change the page count.
     */
    private final int totalQuestions;


    public AnalysisAdapter(Context context, List<ChoiceQuestion> choiceQuestions, List<CompletionQuestion> completionQuestions,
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
        // Inflated with no parent; the page is attached to the pager container at the end of
        // instantiateItem.
        View mPagerView = LayoutInflater.from(mContext).inflate(R.layout.question_viewpager, null, false);
        ViewGroup viewGroup = (ViewGroup) mPagerView.findViewById(R.id.rootView);
        View itemView;
        if (position < mChoiceQuestionList.size()) {//单选题
            ChoiceView singleChoiceView = new ChoiceView(mContext, mChoiceQuestionList.get(position), position, true);
            itemView = singleChoiceView.getRootView();
            if (itemView != null) {
                // A View can have only one parent, so any existing parent is detached first;
                // addView would throw otherwise.
                if (itemView.getParent() != null) {
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                }
                viewGroup.addView(itemView);
            }
        } else if (position < mChoiceQuestionList.size() + mCompletionQuestionList.size()) {//填空题
            // Index within the completion list. With 3 choice and 2 completion questions, page 4
            // gives id 1, while the view also receives the overall page number 4.
            int id = position - mChoiceQuestionList.size();
            CompletionView completionView = new CompletionView(mContext, position, mCompletionQuestionList.get(position - mChoiceQuestionList.size()), id, true);
            itemView = completionView.getRootView();
            if (itemView != null) {
                if (itemView.getParent() != null) {
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                }
                viewGroup.addView(itemView);
            }
        } else {//判断题
            // Index within the judgment list: with 3 choice and 2 completion questions, page 6
            // maps to judgment index 1.
            int point = position - mChoiceQuestionList.size() - mCompletionQuestionList.size();
            JudgmentView judgmentView = new JudgmentView(mContext, position, judgmentQuestionList.get(point), true);
            itemView = judgmentView.getRootView();
            if (itemView != null) {
                if (itemView.getParent() != null) {
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                }
                viewGroup.addView(itemView);

            }
        }
        container.addView(mPagerView);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to a View.
        return mPagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
