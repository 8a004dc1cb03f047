/*
 * Builds and drives the screen for one single- or multiple-choice question, either for answering
 * or for reviewing with an analysis. The first constructor takes the question from the list held
 * by the QuestionFragment; the second takes it directly. init inflates the layout, fills the stem
 * and its images, and then shows one of two option layouts: check boxes for text options, or a
 * list of image rows. Taps in either layout flip the shared flags A–D, and myAnswer writes them
 * back into the fragment's list as a letter string. In analysis mode the options are not
 * answerable, and their backgrounds show the correct and chosen answers.
 */
package com.dorlatix.renwoxue.learning.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.adapter.AnalysisListAdapter;
import com.dorlatix.renwoxue.entity.ChoiceQuestion;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.ui.NavigationIndicator;
import com.dorlatix.renwoxue.frame.ui.ScrollGridView;
import com.dorlatix.renwoxue.frame.ui.ScrollListView;
import com.dorlatix.renwoxue.learning.QuestionFragment;
import com.dorlatix.renwoxue.utils.DpiUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceView implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Codes for setBackGroundDrawable: 1–4 stand for options A–D.
     */
    private static int CHOICE_A = 1;
    private static int CHOICE_B = 2;
    private static int CHOICE_C = 3;
    private static int CHOICE_D = 4;

    private ViewHolder viewHolder;
    private ChoiceQuestion mChoiceQuestion;
    /**
     * Set only by the fragment-backed constructor; myAnswer and the answer-restoring code read the
     * saved answer from it at position.
     */
    private List<ChoiceQuestion> choiceQuestionList;
    private Context mContext;
    /**
     * Index of the question in the list; it is also shown as the question number, plus one.
     */
    private int position;
    private boolean isAnalysis = false;

    private MyShowImageDialog myShowImageDialog;
    private MyShowImageDialog myShowImageDialog2;
    private View mRootView = null;
    /**
     * Option image URLs in A–D order, so index i here is also row i of the image option list and
     * page i of myShowImageDialog.
     */
    private List<String> picList = new ArrayList<>();
    /**
     * True when the correct answer has exactly one letter; taps then clear the other options
     * before toggling.
     */
    private boolean isSingleChoice = true;
    /**
     * Row index currently highlighted in the single-choice image list, or -1 for none; ClickItem
     * resets this row when another is tapped.
     */
    private int mOldCheckedItem = -1;
    /**
     * Current selection state for options A–D, shared by the check box and image layouts; myAnswer
     * turns them into the stored answer.
     */
    private boolean A = false, B = false, C = false, D = false;
    /**
     * Row of the restored answer for single-choice image options; getView highlights only this
     * row. For a saved "C" it is 2.
     */
    private int mCheckedItem = -1;

    /**
     * Answering mode: the question is looked up by position in the list owned by the
     * QuestionFragment, found by its class name as tag, so the context must be a BaseActivity
     * hosting that fragment.
     */
    public ChoiceView(Context mContext, int position) {
        this.mContext = mContext;
        this.position = position;
        choiceQuestionList = ((QuestionFragment) ((BaseActivity) this.mContext)
                .getSupportFragmentManager()
                .findFragmentByTag(QuestionFragment.class.getName())).getChoiceQuestionList();
        this.mChoiceQuestion = choiceQuestionList.get(position);
        init();
    }

    /**
     * Takes the question directly and does not set choiceQuestionList; isAnalysis selects the
     * review layout.
     */
    public ChoiceView(Context mContext, ChoiceQuestion question, int position, boolean isAnalysis) {
        this.mContext = mContext;
        this.position = position;
        this.mChoiceQuestion = question;
        this.isAnalysis = isAnalysis;
        init();
    }

    /**
     * init always inflates mRootView, so after either constructor this returns the inflated
     * layout.
     */
    public View getRootView() {
        return mRootView == null ? null : mRootView;
    }

    private CheckBox answer_A;
    private CheckBox answer_B;
    private CheckBox answer_C;
    private CheckBox answer_D;

    //存储本题的作答
    public void myAnswer() {
        // Appends the letters in fixed A–D order, whatever order they were tapped in: A and C
        // selected gives "AC", nothing selected gives "".
        String myChoice = "";
        if (A)
            myChoice += "A";

        if (B)
            myChoice += "B";

        if (C)
            myChoice += "C";

        if (D)
            myChoice += "D";

        Log.e("TAG  myChoice = ", myChoice);
        // Writes into the shared list entry, so the fragment sees the answer without any callback.
        choiceQuestionList.get(position).setMyAnswer(myChoice);
    }

    /**
     * Runs once from each constructor. Order matters: option image URLs must be in picList before
     * initType2 builds its adapter from it, and the option views must exist before the analysis
     * block colours them.
     */
    @SuppressLint("InflateParams")
    private void init() {

        //先确定该题是单选还是多选
        String Answer = mChoiceQuestion.getAnswer();

        // An answer of "A" makes this single choice; "AC" makes it multiple choice.
        isSingleChoice = Answer.length() == 1;

        //该控件的图片查看控件
        myShowImageDialog = new MyShowImageDialog(mContext, R.style.Dialog_Fullscreen,
                NavigationIndicator.ShowType.TEXT);
        //为图片查看控件设置图片源
        if (null != mChoiceQuestion.getOptionAImgUrl()) {
            // A to C images are added whenever A has one; D is added only when present, so
            // three-option questions give three rows.
            picList.add(mChoiceQuestion.getOptionAImgUrl());
            picList.add(mChoiceQuestion.getOptionBImgUrl());
            picList.add(mChoiceQuestion.getOptionCImgUrl());
            if (null != mChoiceQuestion.getOptionDImgUrl()) {
                picList.add(mChoiceQuestion.getOptionDImgUrl());
            }
            myShowImageDialog.setIvUri(picList, 2);
        }
        // mRootView is always null on the first call, so the layout is inflated here and the else
        // branch only reuses the tag.
        if (null == mRootView) {
            mRootView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_single_choice, null);

            viewHolder = new ViewHolder();
            viewHolder.mQuestionTv = (TextView) mRootView.findViewById(R.id.question_type1_text);
            viewHolder.mGridViewIv = (ScrollGridView) mRootView.findViewById(R.id.question_type2_image);
            viewHolder.mAnswerType1 = mRootView.findViewById(R.id.question_type_1);
            viewHolder.mAnswerType2 = (ScrollListView) mRootView.findViewById(R.id.question_type_2);
            mRootView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) mRootView.getTag();
        }

        //问题的文本内容
        if (null == mChoiceQuestion.getQuestion()) {
            viewHolder.mQuestionTv.setVisibility(View.GONE);
        } else {
            // Numbers the stem from 1: position 0 shows "1、" before the question text.
            viewHolder.mQuestionTv.setText(((position + 1) + "、"
                    + mChoiceQuestion.getQuestion()));
        }
        //问题的图片
        if (null != mChoiceQuestion.getQuestion_images()) {
            //问题图片查看器
            myShowImageDialog2 = new MyShowImageDialog(mContext, R.style.Dialog_Fullscreen,
                    NavigationIndicator.ShowType.CIRCLE);
            myShowImageDialog2.setIvUri(mChoiceQuestion.getQuestion_images(), 2);
            initGrid(viewHolder, mChoiceQuestion.getQuestion_images());
        }
        // Text options win over image options; if both option A text and image are empty, neither
        // option area is hidden.
        if (!TextUtils.isEmpty(mChoiceQuestion.getOptionA())) {
            viewHolder.mAnswerType2.setVisibility(View.GONE);
            initType1(viewHolder);
        } else if (!TextUtils.isEmpty(mChoiceQuestion.getOptionAImgUrl())) {
            viewHolder.mAnswerType1.setVisibility(View.GONE);
            initType2(viewHolder.mAnswerType2);
        }

        // Review mode: shows the correct answer, the user's answer or "未作答" when empty, the
        // analysis text or "暂无解析", and the analysis images.
        if (isAnalysis) {
            mRootView.findViewById(R.id.analysis).setVisibility(View.VISIBLE);
            String rightAnswer = mChoiceQuestion.getAnswer();
            SpannableString spannableStringRightAnswer = new SpannableString(rightAnswer);
            spannableStringRightAnswer.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green_9c)), 0, rightAnswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) mRootView.findViewById(R.id.analysis_right_answer)).setText(spannableStringRightAnswer);

            String myAnswer;
            if (TextUtils.isEmpty(mChoiceQuestion.getMyAnswer())) {
                myAnswer = "未作答";
            } else {
                myAnswer = mChoiceQuestion.getMyAnswer();
            }

            SpannableString spannableStringMyAnswer = new SpannableString(myAnswer);
            spannableStringMyAnswer.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_item_specialized_training)), 0, myAnswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) mRootView.findViewById(R.id.analysis_my_answer)).setText(spannableStringMyAnswer);
            if (TextUtils.isEmpty(mChoiceQuestion.getAnalysis())) {
                ((TextView) mRootView.findViewById(R.id.analysis_tv)).setText("暂无解析");
            } else {
                ((TextView) mRootView.findViewById(R.id.analysis_tv)).setText(mChoiceQuestion.getAnalysis());
            }

            //初始化解析的图片
            ScrollListView mAnalysisIv;
            if (null != mChoiceQuestion.getAnalysis_images()) {

                for (String url : mChoiceQuestion.getAnalysis_images()) {
                    Log.e("TAG ====", url + "  size=" + mChoiceQuestion.getAnalysis_images().size());
                }

                mAnalysisIv = (ScrollListView) mRootView.findViewById(R.id.analysis_images);
                mAnalysisIv.setOnItemClickListener(this);
                AnalysisListAdapter adapter = new AnalysisListAdapter(mContext, 0);
                adapter.addAll(mChoiceQuestion.getAnalysis_images());
                mAnalysisIv.setAdapter(adapter);
            }

            String myAns = mChoiceQuestion.getMyAnswer();
            String rightAns = mChoiceQuestion.getAnswer();
            Log.e("哈哈哈", "myAnswer=" + myAnswer + ", rightAnswer=" + rightAnswer);

            // The chosen letters are marked wrong first and the correct ones right afterwards, so
            // a correct pick ends up with the right-answer background. With "B" chosen and "A"
            // correct, B shows wrong and A shows right.
            if (isSingleChoice) {
                if (null != myAns) {
                    if (myAns.contains("A"))
                        setBackGroundDrawable(CHOICE_A, false);
                    if (myAns.contains("B"))
                        setBackGroundDrawable(CHOICE_B, false);
                    if (myAns.contains("C"))
                        setBackGroundDrawable(CHOICE_C, false);
                    if (myAns.contains("D"))
                        setBackGroundDrawable(CHOICE_D, false);
                }

                if (rightAns.contains("A"))
                    setBackGroundDrawable(CHOICE_A, true);
                if (rightAns.contains("B"))
                    setBackGroundDrawable(CHOICE_B, true);
                if (rightAns.contains("C"))
                    setBackGroundDrawable(CHOICE_C, true);
                if (rightAns.contains("D"))
                    setBackGroundDrawable(CHOICE_D, true);

            } else {
                // Multiple choice only colours correct options. An exact match, ignoring case,
                // marks the user's letters; otherwise the correct letters are marked and wrong
                // picks stay unmarked.
                if (null != myAns) {
                    if (myAns.equalsIgnoreCase(rightAns)) {
                        if (myAns.contains("A"))
                            setBackGroundDrawable(CHOICE_A, true);
                        if (myAns.contains("B"))
                            setBackGroundDrawable(CHOICE_B, true);
                        if (myAns.contains("C"))
                            setBackGroundDrawable(CHOICE_C, true);
                        if (myAns.contains("D"))
                            setBackGroundDrawable(CHOICE_D, true);
                    } else {
                        if (rightAns.contains("A"))
                            setBackGroundDrawable(CHOICE_A, true);
                        if (rightAns.contains("B"))
                            setBackGroundDrawable(CHOICE_B, true);
                        if (rightAns.contains("C"))
                            setBackGroundDrawable(CHOICE_C, true);
                        if (rightAns.contains("D"))
                            setBackGroundDrawable(CHOICE_D, true);
                    }
                } else {
                    if (rightAns.contains("A"))
                        setBackGroundDrawable(CHOICE_A, true);
                    if (rightAns.contains("B"))
                        setBackGroundDrawable(CHOICE_B, true);
                    if (rightAns.contains("C"))
                        setBackGroundDrawable(CHOICE_C, true);
                    if (rightAns.contains("D"))
                        setBackGroundDrawable(CHOICE_D, true);
                }
            }
        }

    }

    /**
     * Looks the four options up inside the text option area and swaps the background of the one
     * given by RadioID to the right or wrong drawable; codes outside 1–4 do nothing.
     */
    private void setBackGroundDrawable(int RadioID, boolean isRight) {

        View view_A = viewHolder.mAnswerType1.findViewById(R.id.answer_A);
        View view_B = viewHolder.mAnswerType1.findViewById(R.id.answer_B);
        View view_C = viewHolder.mAnswerType1.findViewById(R.id.answer_C);
        View view_D = viewHolder.mAnswerType1.findViewById(R.id.answer_D);

        switch (RadioID) {
            case 1:

                if (isRight)
                    view_A.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_right_answer));
                else
                    view_A.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_wrong_answer));

                break;
            case 2:
                if (isRight)
                    view_B.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_right_answer));
                else
                    view_B.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_wrong_answer));

                break;
            case 3:

                if (isRight)
                    view_C.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_right_answer));
                else
                    view_C.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_wrong_answer));
                break;
            case 4:
                if (isRight)
                    view_D.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_right_answer));
                else
                    view_D.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_wrong_answer));

                break;
            default:
                break;

        }
    }

    /**
     * Sets up image options. When answering with a saved answer, it restores the flags;
     * mCheckedItem ends on the last letter found, so "AC" gives row 2.
     */
    private void initType2(ListView listView) {

        if (!isAnalysis && !TextUtils.isEmpty(choiceQuestionList.get(position).getMyAnswer())) {
            String myAns = choiceQuestionList.get(position).getMyAnswer();

            if (myAns.contains("A")) {
                mCheckedItem = 0;
                A = true;
            }
            if (myAns.contains("B")) {
                mCheckedItem = 1;
                B = true;
            }
            if (myAns.contains("C")) {
                mCheckedItem = 2;
                C = true;
            }
            if (myAns.contains("D")) {
                mCheckedItem = 3;
                D = true;
            }
            // 恢复的作答作为已选中项，以便改选时取消其高亮
            mOldCheckedItem = mCheckedItem;
        }

        // Rows come from picList, and the transparent selector leaves the highlight to the
        // backgrounds set in getView and ClickItem.
        MyListViewAdapter adapter;
        adapter = new MyListViewAdapter(mContext, 0);
        adapter.addAll(picList);
        listView.setAdapter(adapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Handles a tap on image row i. The Runnable is run at once on the calling thread, so this is
     * an ordinary synchronous call.
     */
    private void ClickItem(final ListView listView, final int i) {

        new Runnable() {
            @Override
            public void run() {
            // getChildAt counts visible children, so i is used both as adapter position and as
            // child index.
            View view = listView.getChildAt(i);
                ListViewHolder holder = (ListViewHolder) view.getTag();
                // In single choice the tapped row is highlighted, and the previously checked row,
                // if any, is reset. mOldCheckedItem then moves to the tapped row, or to none when
                // the tapped row was the checked one, as setAnswer then clears its answer.
                if (isSingleChoice) {
                    setListItem(holder, true);
                    if (mOldCheckedItem != -1) {
                        view = listView.getChildAt(mOldCheckedItem);
                        holder = (ListViewHolder) view.getTag();
                        setListItem(holder, false);
                    }
                    mOldCheckedItem = mOldCheckedItem == i ? -1 : i;
                    setAnswer(i);
                } else {
                    setAnswer(i);
                    // setAnswer has already toggled the flag, so the row background follows the
                    // new state: tapping an unselected row C sets C true and highlights it.
                    switch (i) {
                        case 0:
                            setListItem(holder, A);
                            break;
                        case 1:
                            setListItem(holder, B);
                            break;
                        case 2:
                            setListItem(holder, C);
                            break;
                        case 3:
                            setListItem(holder, D);
                            break;
                    }
                }
            }
        }.run();
    }

    /**
     * true gives the selected background bg_question_choice_2, false the plain
     * bg_question_choice_1.
     */
    private void setListItem(ListViewHolder holder, boolean result) {

        if (result) {
            holder.mItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_2));
        } else {
            holder.mItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_question_choice_1));
        }
    }

    /**
     * URLs containing ".gif" anywhere get a Fresco controller that auto-plays the animation; all
     * others load as still images.
     */
    private void loadGif(SimpleDraweeView frescoView, String Url) {
        boolean isGif = Url.contains(".gif");
        if (isGif) {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(Url))
                    .setAutoPlayAnimations(true) //  自动播放gif
                    .build();
            frescoView.setController(controller);
        } else { //加载普通的图片
            frescoView.setImageURI(Uri.parse(Url));
        }
    }


    /**
     * Sets up the four check boxes with "A.  "-style labels. In review mode they are made
     * unclickable, so results show only through the backgrounds set in init.
     */
    private void initType1(ViewHolder holder) {

        answer_A = (CheckBox) holder.mAnswerType1.findViewById(R.id.answer_A);
        answer_A.setText("A.  " + mChoiceQuestion.getOptionA());
        answer_B = (CheckBox) holder.mAnswerType1.findViewById(R.id.answer_B);
        answer_B.setText("B.  " + mChoiceQuestion.getOptionB());
        answer_C = (CheckBox) holder.mAnswerType1.findViewById(R.id.answer_C);
        answer_C.setText("C.  " + mChoiceQuestion.getOptionC());
        answer_D = (CheckBox) holder.mAnswerType1.findViewById(R.id.answer_D);
        if (!isAnalysis) {
            answer_A.setOnClickListener(this);
            answer_B.setOnClickListener(this);
            answer_C.setOnClickListener(this);
            answer_D.setOnClickListener(this);
        } else {
            answer_A.setClickable(false);
            answer_B.setClickable(false);
            answer_C.setClickable(false);
            answer_D.setClickable(false);
        }
        // Option D is hidden when its text is empty, for three-option questions.
        if (!TextUtils.isEmpty(mChoiceQuestion.getOptionD())) {
            answer_D.setText("D.  " + mChoiceQuestion.getOptionD());
        } else {
            answer_D.setVisibility(View.GONE);
        }

        // Restores a saved answer into both the check marks and the flags, so a later tap toggles
        // from the right state.
        if (!isAnalysis && !TextUtils.isEmpty(choiceQuestionList.get(position).getMyAnswer())) {
            String myAns = choiceQuestionList.get(position).getMyAnswer();

            if (myAns.contains("A")) {
                answer_A.setChecked(true);
                A = true;
            }
            if (myAns.contains("B")) {
                answer_B.setChecked(true);
                B = true;
            }
            if (myAns.contains("C")) {
                answer_C.setChecked(true);
                C = true;
            }
            if (myAns.contains("D")) {
                answer_D.setChecked(true);
                D = true;
            }
        }
    }


    /**
     * Views of the inflated question layout: stem text, stem image grid, and the text and image
     * option areas.
     */
    private class ViewHolder {
        TextView mQuestionTv;
        ScrollGridView mGridViewIv;
        ScrollListView mAnswerType2;
        View mAnswerType1;
    }

    /**
     * The picList parameter here is the stem image list, not the field. myShowImageDialog2 is
     * created just before this call under the same condition, so the grid click handler can use
     * it.
     */
    private void initGrid(ViewHolder holder, List<String> picList) {
        // 创建适配器
        MyGridListAdapter myAdapter = new MyGridListAdapter(mContext, 0, picList);
        holder.mGridViewIv.setAdapter(myAdapter);
        // 响应点击事件
        holder.mGridViewIv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myShowImageDialog2.showPager(position);
                myShowImageDialog2.show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // Only the analysis image list is routed here. Each tap builds a fresh full-screen
            // viewer of the analysis images opened at the tapped index.
            case R.id.analysis_images:
                MyShowImageDialog myShowImageDialog = new MyShowImageDialog(mContext,
                        R.style.Dialog_Fullscreen, NavigationIndicator.ShowType.CIRCLE);
                myShowImageDialog.setIvUri(mChoiceQuestion.getAnalysis_images(), 2);
                myShowImageDialog.showPager(position);
                myShowImageDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the stem images as square cells.
     */
    private class MyGridListAdapter extends ArrayAdapter<String> {

        public MyGridListAdapter(Context context, int resource,
                                 List<String> objects) {
            super(context, resource, objects);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolders gridViewHolder;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fresco_image_view, null);
                gridViewHolder = new ViewHolders();
                gridViewHolder.mFrescoView = (SimpleDraweeView) convertView.findViewById(R.id.fresco_view);
                convertView.setTag(gridViewHolder);
            } else {
                gridViewHolder = (ViewHolders) convertView.getTag();
            }

            ViewGroup.LayoutParams para;
            para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each cell is a third of DpiUtils.getWidth() minus 40 dp: a width of 1080 with 40 dp
            // as 120 px gives 320 by 320.
            para.width = (DpiUtils.getWidth() - DpiUtils.dipTopx(40)) / 3;
            para.height = (DpiUtils.getWidth() - DpiUtils.dipTopx(40)) / 3;

            gridViewHolder.mFrescoView.setLayoutParams(para);
            loadGif(gridViewHolder.mFrescoView, getItem(position));
            return convertView;
        }
    }

    private class ViewHolders {
        SimpleDraweeView mFrescoView;
    }

    /**
     * One row per option image, labelled A–D by position, with a magnifier that opens the
     * full-size viewer.
     */
    private class MyListViewAdapter extends ArrayAdapter<String> {
        private Context context;

        public MyListViewAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final ListViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.choice_item_layout, null);
                holder = new ListViewHolder();
                holder.mItem = convertView.findViewById(R.id.choice_item);
                holder.mChoice = (TextView) convertView.findViewById(R.id.choice_text);
                holder.mSimple = (SimpleDraweeView) convertView.findViewById(R.id.choice_image);
                holder.mImage = (ImageView) convertView.findViewById(R.id.iv_magnifier);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            // Positions 0–3 map to A–D; any higher position keeps isCheck false and the label left
            // from reuse.
            boolean isCheck = false;

            if (position == 0) {
                isCheck = A;
                holder.mChoice.setText("A.");
            }
            if (position == 1) {
                isCheck = B;
                holder.mChoice.setText("B.");
            }
            if (position == 2) {
                isCheck = C;
                holder.mChoice.setText("C.");
            }
            if (position == 3) {
                isCheck = D;
                holder.mChoice.setText("D.");
            }

            loadGif(holder.mSimple, getItem(position));
            // In review mode rows get no background change and no tap handler, so they cannot be
            // answered.
            if (!isAnalysis) {
                if (isSingleChoice) {
                    // Single choice highlights only the restored row in mCheckedItem; multiple
                    // choice highlights every row whose flag is set.
                    if (mCheckedItem == position) {
                        holder.mItem.setBackgroundDrawable(context.getResources()
                                        .getDrawable(R.drawable.bg_question_choice_2)
                        );
                    } else {
                        holder.mItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_question_choice_1));
                    }
                } else {
                    if (isCheck) {
                        holder.mItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_question_choice_2));
                    } else {
                        holder.mItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_question_choice_1));
                    }
                }

                // Passes the list from viewHolder, not parent, so ClickItem finds its rows in the
                // image option list.
                holder.mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickItem(viewHolder.mAnswerType2, position);
                    }
                });
            }

            // The magnifier stays active in review mode; position indexes myShowImageDialog's
            // pages because both come from picList.
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowImageDialog.showPager(position);
                    myShowImageDialog.show();
                }
            });

            return convertView;
        }

    }

    /**
     * Row views reused by MyListViewAdapter: the tappable background, the letter label, the image,
     * and the magnifier icon.
     */
    class ListViewHolder {
        View mItem;
        TextView mChoice;
        SimpleDraweeView mSimple;
        ImageView mImage;
    }

    //点击作答
    @Override
    public void onClick(View v) {
        // A CheckBox flips its own checked state on click, and the matching flag is flipped here
        // to mirror it.
        switch (v.getId()) {
            case R.id.answer_A:

                // Single choice unchecks and clears the others first: with A checked, tapping B
                // leaves only B and stores "B"; tapping B again stores "".
                if (isSingleChoice) {
                    answer_B.setChecked(false);
                    answer_C.setChecked(false);
                    answer_D.setChecked(false);
                    B = C = D = false;
                }

                A = !A;
                myAnswer();

                break;
            case R.id.answer_B:

                if (isSingleChoice) {
                    answer_A.setChecked(false);
                    answer_C.setChecked(false);
                    answer_D.setChecked(false);
                    A = C = D = false;
                }
                B = !B;
                myAnswer();

                break;
            case R.id.answer_C:

                if (isSingleChoice) {
                    answer_B.setChecked(false);
                    answer_A.setChecked(false);
                    answer_D.setChecked(false);
                    A = B = D = false;
                }
                C = !C;

                myAnswer();
                break;
            case R.id.answer_D:

                if (isSingleChoice) {
                    answer_B.setChecked(false);
                    answer_C.setChecked(false);
                    answer_A.setChecked(false);
                    A = B = C = false;
                }
                D = !D;
                myAnswer();
                break;
        }
    }

    /**
     * Same flag logic as onClick, but for image row i (0–3 for A–D); row backgrounds are left to
     * ClickItem.
     */
    private void setAnswer(int i) {

        switch (i) {
            case 0:

                if (isSingleChoice) {
                    B = C = D = false;
                }

                // Toggling, not setting, lets a second tap on the same row clear the answer.
                A = !A;
                myAnswer();

                break;
            case 1:

                if (isSingleChoice) {
                    A = C = D = false;
                }
                B = !B;
                myAnswer();

                break;
            case 2:

                if (isSingleChoice) {
                    A = B = D = false;
                }
                C = !C;
                myAnswer();
                break;
            case 3:

                if (isSingleChoice) {
                    A = B = C = false;
                }
                D = !D;
                myAnswer();
                break;
        }
    }
}
