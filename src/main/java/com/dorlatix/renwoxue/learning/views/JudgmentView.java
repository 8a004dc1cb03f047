/*
 * Builds the screen for one true-or-false question, for answering or, with the analysis flag, for
 * review. A constructor gets the entity from the judgment list of the QuestionFragment found by
 * its class-name tag, or takes it directly. It then calls findView, which inflates the layout and
 * sets up the question image grid before calling init to fill the text and radio state. radio_1
 * stands for the stored answer "1", shown as "对", and radio_2 for "0", shown as "错". When
 * answering, a saved answer is checked and each later check writes "1" or "0" into the entity. In
 * review mode the buttons are made unclickable, the right answer is checked, and the right answer,
 * the user's answer and the analysis are shown.
 */
package com.dorlatix.renwoxue.learning.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.adapter.AnalysisListAdapter;
import com.dorlatix.renwoxue.entity.JudgmentQuestion;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.ui.NavigationIndicator;
import com.dorlatix.renwoxue.frame.ui.ScrollGridView;
import com.dorlatix.renwoxue.frame.ui.ScrollListView;
import com.dorlatix.renwoxue.learning.QuestionFragment;
import com.dorlatix.renwoxue.utils.DpiUtils;

import java.util.List;

public class JudgmentView implements RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener {

    private Context mContext;

    /**
     * Gets the numbered question text in init.
     */
    private TextView mQuestionTv;

    /**
     * Holds radio_1 and radio_2, whose check changes are turned into stored answers by
     * onCheckedChanged.
     */
    private RadioGroup mGroup;

    private JudgmentQuestion judgmentQuestion;
    private View mRootView;

    private boolean isAnalysis;
    private int mIndex;
    /**
     * Built in findView for every question, using the question image list even when that list is
     * null.
     */
    private MyShowImageDialog myShowImageDialog;

    public View getRootView() {
        return mRootView == null ? null : mRootView;
    }

    /**
     * Requires the context to be a BaseActivity holding a QuestionFragment under its class name,
     * with position inside its judgment list. isAnalysis stays false, so this builds the answering
     * form.
     */
    public JudgmentView(Context context, int index, int position) {
        this.mContext = context;
        this.mIndex = index;
        List<JudgmentQuestion> judgmentQuestionList = ((QuestionFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag(QuestionFragment.class.getName()))
                .getJudgmentQuestionList();
        this.judgmentQuestion = judgmentQuestionList.get(position);
        findView();
    }

    /**
     * Takes the entity directly, with no fragment lookup; isAnalysis selects the review branch of
     * init.
     */
    public JudgmentView(Context context, int index, JudgmentQuestion judgmentQuestion, boolean isAnalysis) {
        this.mContext = context;
        this.mIndex = index;
        this.isAnalysis = isAnalysis;
        this.judgmentQuestion = judgmentQuestion;
        findView();
    }

    @SuppressLint("InflateParams")
    private void findView() {
        myShowImageDialog = new MyShowImageDialog(mContext, R.style.Dialog_Fullscreen, NavigationIndicator.ShowType.CIRCLE);
        myShowImageDialog.setIvUri(judgmentQuestion.getQuestion_images(), 2);

        mRootView = LayoutInflater.from(mContext).inflate(R.layout.judgment_layout, null);
        mQuestionTv = (TextView) mRootView.findViewById(R.id.judgment_question);
        ScrollGridView mGridView = (ScrollGridView) mRootView.findViewById(R.id.judgment_grid);
        // A null image list hides the grid; otherwise a tap on cell n opens the dialog at page n.
        if (judgmentQuestion.getQuestion_images() != null) {
            MyGridListAdapter myGridListAdapter = new MyGridListAdapter(mContext,
                    0, judgmentQuestion.getQuestion_images());
            mGridView.setAdapter(myGridListAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("TAG", "题目图片");
                    myShowImageDialog.showPager(position);
                    myShowImageDialog.show();
                }
            });
        } else {
            mGridView.setVisibility(View.GONE);
        }

        // The group must be found before init, which checks buttons and attaches the listener to
        // it.
        mGroup = (RadioGroup) mRootView.findViewById(R.id.radio_group);
        init();
    }


    private void init() {

        // Prefixes the one-based number; for example, mIndex 0 with question "X" shows "1、X".
        mQuestionTv.setText((mIndex + 1) + "、" + judgmentQuestion.getQuestion());

        if (isAnalysis) {
            // Making the buttons unclickable stops the user changing the choice while reviewing.
            mGroup.findViewById(R.id.radio_1).setClickable(false);
            mGroup.findViewById(R.id.radio_2).setClickable(false);
            //答案解析
            mRootView.findViewById(R.id.analysis).setVisibility(View.VISIBLE);
            //正确答案
            String rightAnswer = judgmentQuestion.getAnswer();
            Log.e("JudgmentView", "rightAnswer=" + rightAnswer);
            // Only the span's text is used below: "0" shows "错" and any other value shows "对", so
            // the color set here does not reach the screen.
            SpannableString spannableString = new SpannableString(rightAnswer);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green_9c)),
                    0, rightAnswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) mRootView.findViewById(R.id.analysis_right_answer)).setText(spannableString.toString().equals("0") ? "错" : "对");
            //我的答案
            String myAnswer = judgmentQuestion.getMyAnswer();
            Log.e("JudgmentView", "myAnswer=" + myAnswer);
            // A null or empty answer becomes the placeholder "未作答", which also falls into the last
            // branch below.
            if (TextUtils.isEmpty(myAnswer)) {
                myAnswer = "未作答";
            }
            SpannableString spannableString1 = new SpannableString(myAnswer);
            spannableString1.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_item_specialized_training)),
                    0, myAnswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String showingMyAnswer;
            // The stored answer is shown as true or false like the right answer above, and
            // anything other than "0" or "1" shows as unanswered.
            if (spannableString1.toString().equals("0")) {
                showingMyAnswer = "错";
            } else if (spannableString1.toString().equals("1")) {
                showingMyAnswer = "对";
            } else {
                showingMyAnswer = "未作答";
            }
            ((TextView) mRootView.findViewById(R.id.analysis_my_answer)).setText(showingMyAnswer);
            // A null or empty analysis shows the placeholder "暂无解析".
            if (TextUtils.isEmpty(judgmentQuestion.getAnalysis())) {
                ((TextView) mRootView.findViewById(R.id.analysis_tv)).setText("暂无解析");
            } else {
                ((TextView) mRootView.findViewById(R.id.analysis_tv)).setText(judgmentQuestion.getAnalysis());
            }
            // Clicks on the analysis image list are handled by this class's onItemClick, which
            // matches on the list's id.
            if (judgmentQuestion.getAnalysis_images() != null) {
                ScrollListView mAnalysisIv = (ScrollListView)mRootView.findViewById(R.id.analysis_images);
                mAnalysisIv.setOnItemClickListener(this);
                AnalysisListAdapter analysisListAdapter = new AnalysisListAdapter(mContext,0);
                analysisListAdapter.addAll(judgmentQuestion.getAnalysis_images());
                mAnalysisIv.setAdapter(analysisListAdapter);
            }
            // Checks the button of the right answer, not the user's answer; a value other than "1"
            // or "0" leaves both buttons unchecked.
            if (judgmentQuestion.getAnswer().equals("1")) {
                ((RadioButton) mRootView.findViewById(R.id.radio_1)).setChecked(true);
            } else if (judgmentQuestion.getAnswer().equals("0")) {
                ((RadioButton) mRootView.findViewById(R.id.radio_2)).setChecked(true);
            }

        } else {
            // Restores a saved "1" or "0" into the group; a null, empty or other value leaves
            // nothing checked.
            if (!TextUtils.isEmpty(judgmentQuestion.getMyAnswer())) {
                if (judgmentQuestion.getMyAnswer().equals("1")) {
                    ((RadioButton) mRootView.findViewById(R.id.radio_1)).setChecked(true);
                } else if (judgmentQuestion.getMyAnswer().equals("0")) {
                    ((RadioButton) mRootView.findViewById(R.id.radio_2)).setChecked(true);

                }
            }
        }
        // Attached only after the initial checks in both branches, so checking the right answer in
        // review, or restoring a saved answer, does not write to the entity.
        mGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // radio_1 stores "1" and radio_2 stores "0"; any other id leaves the stored answer
        // unchanged.
        switch (checkedId) {
            case R.id.radio_1:
                judgmentQuestion.setMyAnswer("1");
                break;
            case R.id.radio_2:
                judgmentQuestion.setMyAnswer("0");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the analysis list registers this listener; a new dialog of the analysis images is
        // built per tap and opened at the tapped position.
        switch (parent.getId()){
            case R.id.analysis_images:
                Log.e("TAG", "解析图片");
                // A new dialog of the analysis images is built on each click.
                MyShowImageDialog analysisDialog = new MyShowImageDialog(mContext, R.style.Dialog_Fullscreen,
                        NavigationIndicator.ShowType.CIRCLE);
                analysisDialog.setIvUri(judgmentQuestion.getAnalysis_images(), 2);
                analysisDialog.showPager(position);
                analysisDialog.show();
                break;
        }
    }

    private class MyGridListAdapter extends ArrayAdapter<String> {

        public MyGridListAdapter(Context context, int resource,
                                 List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder mGridViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fresco_image_view, null);
                mGridViewHolder = new GridViewHolder();
                mGridViewHolder.mFrescoView = (SimpleDraweeView) convertView.findViewById(R.id.fresco_view);
                convertView.setTag(mGridViewHolder);
            } else {
                mGridViewHolder = (GridViewHolder) convertView.getTag();
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each cell is a square whose side is (DpiUtils.getWidth() - dipTopx(40)) / 3; for
            // example, 1080 and 120 give 320.
            layoutParams.width = (DpiUtils.getWidth() - DpiUtils.dipTopx(40)) / 3;
            layoutParams.height = (DpiUtils.getWidth() - DpiUtils.dipTopx(40)) / 3;
            mGridViewHolder.mFrescoView.setLayoutParams(layoutParams);
            // A URL containing ".gif" anywhere gets a controller that autoplays and retries on
            // tap; other URLs are set directly as the image URI.
            if (getItem(position).contains(".gif")) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(getItem(position)))
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .build();
                mGridViewHolder.mFrescoView.setController(controller);
            } else {
                mGridViewHolder.mFrescoView.setImageURI(Uri.parse(getItem(position)));
            }
            return convertView;
        }
    }

    /**
     * Holds the image view of a recycled grid cell, so getView skips findViewById when a
     * convertView is reused.
     */
    private class GridViewHolder {
        SimpleDraweeView mFrescoView;
    }
}
