/*
 * Builds the screen for one fill-in-the-blank question, either for answering or, with the analysis
 * flag, for reviewing. A constructor takes the question entity, either from the completion list of
 * the QuestionFragment found by its class-name tag or directly, and then calls init. init inflates
 * the layout and fills in the annotation, the image grid and the blanks. In answering mode it ties
 * each blank to the entity's answer array; in review mode it disables the blanks and shows the
 * right answer, the user's answers and the analysis. The entity is the shared state: text watchers
 * write typed text straight into its answer array. Question and analysis images open in a
 * full-screen image dialog at the tapped position.
 */
package com.dorlatix.renwoxue.learning.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.adapter.AnalysisListAdapter;
import com.dorlatix.renwoxue.entity.CompletionQuestion;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.ui.NavigationIndicator;
import com.dorlatix.renwoxue.frame.ui.ScrollGridView;
import com.dorlatix.renwoxue.frame.ui.ScrollListView;
import com.dorlatix.renwoxue.learning.QuestionFragment;
import com.dorlatix.renwoxue.utils.DpiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 填空题
 */
public class CompletionView implements AdapterView.OnItemClickListener {

    private Context mContext;

    private View mRootView;
    /**
     * mPosition indexes the fragment's completion list in the first constructor. mIndex is the
     * zero-based number printed before the question text, so index 0 shows as "1、".
     */
    private int mPosition, mIndex;
    private String mChineseIntroduce, mQuestion;
    /**
     * Holds the answer array that every blank's watcher writes into, and supplies the answer,
     * analysis and image lists read in review mode.
     */
    private CompletionQuestion completionQuestion;
    private boolean isAnalysis;
    /**
     * Created only when the question has an image list; the grid's click handler reuses it rather
     * than building a new one per tap.
     */
    private MyShowImageDialog dialog;
    public CompletionView(){

    }

    /**
     * Starts empty and is replaced by the blanks ParseQuestionView creates when the question text
     * is non-null. The order of the list fixes which answer-array slot each blank uses.
     */
    private List<EditText> editTextList = new ArrayList<>();

    /**
     * Returns the field itself, so the caller gets the same blanks init bound to the answer array.
     */
    public List<EditText> getEditTextList() {
        return editTextList;
    }

    public View getRootView() {
        return mRootView == null ? null : mRootView;
    }

    /**
     * Requires the context to be a BaseActivity holding a QuestionFragment under its class name,
     * and position must be within that fragment's completion list. isAnalysis keeps its default
     * false, so this builds the answering form.
     */
    public CompletionView(Context context, int index, int position) {
        mContext = context;
        mIndex = index;
        mPosition = position;
        List<CompletionQuestion> completionQuestionList = ((QuestionFragment)((BaseActivity) context).getSupportFragmentManager().findFragmentByTag(QuestionFragment.class.getName()))
                .getCompletionAnswers();
        mChineseIntroduce = completionQuestionList.get(position).getAnnotation();
        mQuestion = completionQuestionList.get(position).getQuestion();
        completionQuestion = completionQuestionList.get(position);

        init();
    }

    /**
     * Takes the entity directly, so no fragment lookup is needed; isAnalysis chooses between the
     * review and answering branches of init.
     */
    public CompletionView(Context context, int index, CompletionQuestion completionQuestion, int position, boolean isAnalysis) {
        mContext = context;
        mIndex = index;
        mPosition = position;
        mChineseIntroduce = completionQuestion.getAnnotation();
        mQuestion = completionQuestion.getQuestion();
        this.completionQuestion = completionQuestion;
        this.isAnalysis = isAnalysis;
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {

        ViewHolder viewHolder;
        // init runs only from the constructors, so the root is normally inflated here and its
        // ViewHolder stored as the view tag.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.question_type2, null);
            viewHolder = new ViewHolder();
            viewHolder.mChineseIntroduce = (TextView) mRootView.findViewById(R.id.chineseIntroduce);
            viewHolder.mFlowLayout = (FlowLayout) mRootView.findViewById(R.id.question_type2_flowlayout);
            viewHolder.mGridViewIv = (ScrollGridView) mRootView.findViewById(R.id.question_type2_image);
            mRootView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) mRootView.getTag();
        }
        // Only a null image list hides the grid; an empty list still gets a grid and a dialog.
        if (completionQuestion.getQuestion_images()!=null){

            dialog = new MyShowImageDialog(mContext, R.style.Dialog_Fullscreen, NavigationIndicator.ShowType.CIRCLE);
            dialog.setIvUri(completionQuestion.getQuestion_images(), 2);

            initGrid(viewHolder);
        }else{
            viewHolder.mGridViewIv.setVisibility(View.GONE);
        }

        if (mChineseIntroduce == null) {
            viewHolder.mChineseIntroduce.setVisibility(View.GONE);
        } else {
            viewHolder.mChineseIntroduce.setText(mChineseIntroduce);
        }

        if (mQuestion == null) {
            viewHolder.mFlowLayout.setVisibility(View.GONE);
        } else {
            // The number is written into the field before parsing, so it becomes part of the
            // laid-out text; for example, mIndex 2 with question "X" gives "3、X".
            mQuestion = (mIndex + 1) + "、" + mQuestion;
            ParseQuestionView parseQuestionView = new ParseQuestionView(mContext, viewHolder.mFlowLayout, mQuestion);
            // ParseQuestionView lays the question out in the flow layout, and the blanks it
            // returns become the inputs used by both branches below.
            editTextList = parseQuestionView.getEditText();
        }
        if (isAnalysis) {
            mRootView.findViewById(R.id.analysis).setVisibility(View.VISIBLE);
            String rightAnswer = completionQuestion.getAnswer();
            Log.e("rightAnswer",rightAnswer);
            // Separators are turned into readable text: for example, "a||b;;c" becomes "a / b;;c"
            // and then "a / b, c".
            rightAnswer = rightAnswer.replace("||"," / ");
            rightAnswer = rightAnswer.replace(";;",", ");
            rightAnswer = rightAnswer.replace(",,",", ");
            SpannableString spannableString = new SpannableString(rightAnswer);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green_9c)),
                    0, rightAnswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) mRootView.findViewById(R.id.analysis_right_answer)).setText(spannableString);

            String myAnswer = "";
            // A question never shown while answering has no answer array: its blanks are unanswered.
            if (completionQuestion.getMyAnswer() == null) {
                completionQuestion.setSize(editTextList.size());
            }
            // Each slot of the answer array disables its blank and adds its text, or "未作答" when
            // empty, followed by a comma. For example, {"x", ""} builds "x,未作答,".
            for (int i = 0; i < completionQuestion.getMyAnswer().length; i++) {
                editTextList.get(i).setEnabled(false);
                if (TextUtils.isEmpty(completionQuestion.getMyAnswer()[i])) {
                    myAnswer += "未作答,";
                } else {
                    myAnswer += completionQuestion.getMyAnswer()[i] + ",";
                }
            }
            // The string is empty only when the answer array has length zero, which shows "未作答".
            // Otherwise the trailing comma is cut, so "x,未作答," becomes "x,未作答".
            if (TextUtils.isEmpty(myAnswer)) {
                myAnswer = "未作答";
            } else {
                myAnswer = myAnswer.substring(0, myAnswer.length() - 1);
            }
            SpannableString spannableString1 = new SpannableString(myAnswer);
            spannableString1.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_item_specialized_training)),
                    0, myAnswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) mRootView.findViewById(R.id.analysis_my_answer)).setText(spannableString1);


            // A null or empty analysis shows the placeholder "暂无解析" instead.
            if (TextUtils.isEmpty(completionQuestion.getAnalysis())) {
                ((TextView) mRootView.findViewById(R.id.analysis_tv)).setText("暂无解析");
            } else {
                ((TextView) mRootView.findViewById(R.id.analysis_tv)).setText(completionQuestion.getAnalysis());
            }
            // Clicks on the analysis image list are handled by this class's onItemClick, which
            // matches on the list's id.
            if (completionQuestion.getAnalysis_images()!=null){
                ScrollListView mAnalysisIv = (ScrollListView)mRootView.findViewById(R.id.analysis_images);
                mAnalysisIv.setOnItemClickListener(this);
                AnalysisListAdapter analysisListAdapter = new AnalysisListAdapter(mContext,0);
                analysisListAdapter.addAll(completionQuestion.getAnalysis_images());
                mAnalysisIv.setAdapter(analysisListAdapter);
            }
        } else {
            // Restoring saved answers and attaching watchers happens only when answering; in
            // review the blanks stay read-only.
            addEditTextListener(editTextList);
        }

    }

    /**
     * Any URL containing ".gif" anywhere gets a controller that autoplays the animation and
     * retries on tap. Other URLs are set directly as the image URI.
     */
    private void loadGif(SimpleDraweeView fraco_view, String url) {
        if (url.contains(".gif")) {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(url))
                    .setAutoPlayAnimations(true)
                    .setTapToRetryEnabled(true)
                    .build();
            fraco_view.setController(controller);
        } else {
            fraco_view.setImageURI(Uri.parse(url));
        }
    }

    private void initEditText(List<EditText> editTextList) {
    }

    /**
     * Saved answers are written into the blanks before any watcher is attached, so these setText
     * calls do not echo back into the entity. Only non-empty saved answers are restored.
     */
    private void addEditTextListener(List<EditText> editTextList) {

        if (completionQuestion.getMyAnswer() != null) {
            for (int j = 0; j < completionQuestion.getMyAnswer().length; j++) {
                if (!TextUtils.isEmpty(completionQuestion.getMyAnswer()[j])) {
                    editTextList.get(j).setText(completionQuestion.getMyAnswer()[j]);
                }
            }
        } else {
            // With no saved answers, setSize gets the blank count here, before any watcher indexes
            // getMyAnswer().
            completionQuestion.setSize(editTextList.size());
        }

        for (int i = 0; i < editTextList.size(); i++) {
            final EditText editText = editTextList.get(i);
            // Copies the loop index so that each watcher writes to its own slot; blank i always
            // maps to answer i.
            final int finalI = i;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the blank's whole current text on every change, so clearing a blank
                    // stores "".
                    completionQuestion.getMyAnswer()[finalI] = editText.getText().toString();
                }
            });

        }
    }

    /**
     * 加载图片栅格布局
     *
     * @param viewHolder
     */
    private void initGrid(ViewHolder viewHolder) {
        // The resource id 0 is never inflated, because getView below inflates its own cell layout.
        MyGridListAdapter myGridListAdapter = new MyGridListAdapter(mContext,
                0, completionQuestion.getQuestion_images());
        viewHolder.mGridViewIv.setAdapter(myGridListAdapter);
        viewHolder.mGridViewIv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog was given the same image list in init, so grid position n opens pager
                // page n.
                dialog.showPager(position);
                dialog.show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the analysis list registers this listener; clicks from any other id match no case
        // and do nothing.
        switch (parent.getId()){
            case R.id.analysis_images:
                // A new dialog of the analysis images is built on each click.
                MyShowImageDialog analysisDialog = new MyShowImageDialog(mContext, R.style.Dialog_Fullscreen,
                        NavigationIndicator.ShowType.CIRCLE);
                analysisDialog.setIvUri(completionQuestion.getAnalysis_images(), 2);
                analysisDialog.showPager(position);
                analysisDialog.show();
                break;
        }
    }

    /**
     * Caches the three views found in init and is kept as the root view's tag.
     */
    private class ViewHolder {
        TextView mChineseIntroduce;

        FlowLayout mFlowLayout;

        ScrollGridView mGridViewIv;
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
            // example, 1080 and 120 give 320 for both width and height.
            layoutParams.width = (DpiUtils.getWidth() - DpiUtils.dipTopx(40)) / 3;
            layoutParams.height = (DpiUtils.getWidth() - DpiUtils.dipTopx(40)) / 3;
            mGridViewHolder.mFrescoView.setLayoutParams(layoutParams);
            loadGif(mGridViewHolder.mFrescoView, getItem(position));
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
