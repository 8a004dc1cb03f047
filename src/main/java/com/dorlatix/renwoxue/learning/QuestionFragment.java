/*
 * Runs one question session. It fetches a question list from the server for a practice, test or
 * password-protected exam, chosen by the mark argument, and pages through it one question at a
 * time. onCreate builds the request path and parameters, and onStart calls loadData only while
 * mQuestionList is still null. loadData's success callback fills three typed lists that feed the
 * pager adapter and are later handed to AnswerFragment. In exam mode (mark 2) a handler-driven
 * countdown runs while the fragment is started. When it expires, or when Next is pressed on the
 * last page, the lists go to AnswerFragment.
 */
package com.dorlatix.renwoxue.learning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.adapter.QuestionViewPageAdapter;
import com.dorlatix.renwoxue.entity.ChoiceQuestion;
import com.dorlatix.renwoxue.entity.CompletionQuestion;
import com.dorlatix.renwoxue.entity.JudgmentQuestion;
import com.dorlatix.renwoxue.entity.QuestionList;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.learning.views.ScrollViewPage;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends BaseFragment implements View.OnClickListener {
    private static final String TITTLE = "tittle";
    private static final String SUBHEADING = "subheading";
    private static final String MARK = "mark";
    private static final String ID = "id";//id
    private static final String PASSWORD = "password";//password for 模拟考试
    /**
     * Seconds allowed per question in exam mode; initMarkTv multiplies it by the question count,
     * so 4 questions give 120 seconds.
     */
    private static final int SINGLE_TIME=30;

    private AlertDialog mMessageDialog;
    private TextView mTimer;//计时器

    private int mId;//专项练习index、综合测验index、模拟考试index
    /**
     * Stays 0 until a load succeeds with questions; the back handlers use 0 to leave without
     * asking for confirmation.
     */
    private int mTotalNumber = 0;//总共的题目数量
    private String mParam;//参数

    private String path;//拉取题目路径
    private String mTittle;//标题
    private String mSubheading;//子标题
    private String mPassword;
    private int mMark;

    /**
     * Lets onActivityCreated tell its first call from later ones.
     */
    private boolean isFirst = true;
    private TextView mNext;
    private Handler myHandler = new Handler();
    private TextView mMarkTv;
    private TextView mNumber;
    private View mRootView;
    /**
     * Null until the first successful response; onStart uses it to decide between loading and
     * resuming the timer.
     */
    private QuestionList mQuestionList;//题目list
    private ScrollViewPage mViewPager;//左右划的view
    private QuestionViewPageAdapter questionViewPageAdapter;
    /**
     * The pages are indexed in this order: all choice questions (single then multiple), then
     * fill-in, then true/false. showMarkTv's ranges depend on it.
     */
    private List<ChoiceQuestion> choiceQuestionList = new ArrayList<>();
    private List<CompletionQuestion> completionQuestionList = new ArrayList<>();
    private List<JudgmentQuestion> judgmentQuestionList = new ArrayList<>();
    //计时器
    private boolean stopTime = false;
    /**
     * Seconds counted so far. It is never reset, so a paused countdown resumes where it stopped.
     */
    private int time = 0;
    private int mTotalTimes;
    /**
     * Used only as a Runnable posted to myHandler, never started as a thread. Each run adds one
     * second, updates the label on the UI thread and re-posts itself every 1000 ms until the time
     * is used up.
     */
    private Thread timeThread = new Thread() {
        @Override
        public void run() {
            if (!stopTime) {
                time++;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Remaining seconds, shown with the total. With mTotalTimes 120, the first
                        // tick (time 1) shows 02:00/02:00 and tick 121 shows 02:00/00:00.
                        int newTime=mTotalTimes-time+1;
                        int mit=newTime/60;
                        int sec=newTime%60;
                        mTimer.setText(intToTime(mTotalTimes/60,mTotalTimes%60)+"/"+intToTime(mit,sec));
                    }
                });
                // The tick after the display reaches zero ends the session instead of scheduling
                // another tick.
                if (time == (mTotalTimes + 1))
                    timeOver();
                else
                    myHandler.postDelayed(this,1000);
            }
        }
    };

    /**
     * The getters return the fragment's own lists, which loadData fills in place.
     */
    public List<ChoiceQuestion> getChoiceQuestionList() {
        return choiceQuestionList;
    }

    public List<JudgmentQuestion> getJudgmentQuestionList() {
        return judgmentQuestionList;
    }

    public List<CompletionQuestion> getCompletionAnswers() {
        return completionQuestionList;
    }

    public QuestionFragment() {
    }

    /**
     * @param mark       专项--0，综合--1，模拟--2
     */
    public static QuestionFragment newInstance(String tittle, String subheading, int id, int mark,String password) {
        // The arguments are stored in a Bundle, so onCreate can read them back after the fragment
        // is recreated.
        QuestionFragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITTLE, tittle);
        bundle.putString(SUBHEADING, subheading);
        bundle.putInt(ID, id);
        bundle.putInt(MARK, mark);
        bundle.putString(PASSWORD, password);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTittle = getArguments().getString(TITTLE);
            mSubheading = getArguments().getString(SUBHEADING);
            mMark = getArguments().getInt(MARK);
            mId = getArguments().getInt(ID);
            mPassword = getArguments().getString(PASSWORD);
        }
        // Mark 0 and 1 differ only in endpoint. Mark 2 also sends the password, URL-encoded so
        // characters such as & or = cannot split the query. Other values leave path and mParam
        // unset.
        if (mMark == 0) {
            mParam = "?id=" + mId;
            path = ApiURL.API_LEARNING_SPECIAL_QUESTION;
        } else if (mMark == 1) {
            mParam = "?id=" + mId;
            path = ApiURL.API_LEARNING_TEST_QUESTION;
        } else if (mMark == 2) {
            mParam = "?id=" + mId + "&password=" + Uri.encode(mPassword);
            path = ApiURL.API_LEARNING_EXAM_QUESTION;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_question_fragment, container, false);
        }
        // Hides the question area behind a loading message until loadData's success callback
        // reveals it.
        showNoQuestion(true, "拉取题目中");
        findView();
        return mRootView;
    }

    /**
     * Switches between the question layout and the message layout. An empty or null msg shows the
     * default failure text.
     */
    private void showNoQuestion(boolean isShown, String msg) {
        if (isShown) {
            mRootView.findViewById(R.id.question_layout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.ll_no_project).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.question_layout).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.ll_no_project).setVisibility(View.GONE);
        }
        ((TextView) mRootView.findViewById(R.id.tv_no_project)).setText(TextUtils.isEmpty(msg) ? "拉取题目失败" : msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first call proceeds normally. Any later call sends the activity back.
        if (isFirst)
            isFirst = false;
        else
            mActivity.goBack();

        mActivity.setTitle(mTittle);
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any questions exist there is nothing to lose, so the back button leaves
                // directly. Otherwise it asks for confirmation.
                if (mTotalNumber == 0)
                    mActivity.goBack();
                else
                    backDialog();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing list means no successful load yet. Otherwise, in exam mode with a timer
        // already set up, the countdown resumes.
        if (mQuestionList == null) {
            loadData();
        } else {
            if(mTotalTimes!=0&&mMark==2)
                startTimer();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so exam time only runs while the fragment is visible.
        pauseTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores a plain back action, because the confirming listener set in onActivityCreated
        // belongs to this fragment.
        mActivity.getRightImage().setVisibility(View.GONE);
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });
    }

    private void findView() {
        TextView mKnowledgeTv = (TextView) mRootView.findViewById(R.id.question_knowledge);
        mKnowledgeTv.setText(mSubheading);
        TextView mAhead = (TextView) mRootView.findViewById(R.id.question_ahead);
        mAhead.setOnClickListener(this);
        mNext = (TextView) mRootView.findViewById(R.id.question_next);
        mNext.setOnClickListener(this);
        mViewPager = (ScrollViewPage) mRootView.findViewById(R.id.question_page);
        mViewPager.setNoScroll(true);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mNumber.setText((position + 1) + "/" + mTotalNumber);
                int nowPager = mViewPager.getCurrentItem();
                // Relabels Next as finish on the last page. onClick sends that last press to
                // AnswerFragment.
                if ((position + 1) == mTotalNumber) {
                    mNext.setText("完成");
                } else
                    mNext.setText("下一题");
                showMarkTv(nowPager);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mNumber = (TextView) mRootView.findViewById(R.id.question_number);
        mMarkTv = (TextView) mRootView.findViewById(R.id.question_mark);
    }

    private void loadData() {
        new ApiRequest<QuestionList>(path + mParam) {

            @Override
            protected void onSuccess(QuestionList questionList) {
                // A restart while the first request was pending sent a second one; only the
                // first answer fills the lists.
                if (mQuestionList != null) {
                    // The success callback takes no action after the first success, so the lists
                    // are never filled twice.
                    return;
                }
                if (mMessageDialog != null && mMessageDialog.isShowing()) {
                    mMessageDialog.dismiss();
                }
                // Stored before filling, so onStart will not load again even if the response holds
                // no questions.
                mQuestionList = questionList;
                if (questionList.getSingleChoice() != null && !questionList.getSingleChoice().isEmpty())
                    choiceQuestionList.addAll(questionList.getSingleChoice());
                if (questionList.getMultiChoice() != null && !questionList.getMultiChoice().isEmpty()) {
                    for (ChoiceQuestion choiceQuestion : questionList.getMultiChoice()) {
                        // Multiple-choice answers lose their commas, e.g. "A,C" becomes "AC". The
                        // mark label then tells single from multiple by answer length: exactly 1
                        // means single.
                        choiceQuestion.setAnswer(choiceQuestion.getAnswer().replace(",", ""));
                    }
                    choiceQuestionList.addAll(questionList.getMultiChoice());
                }
                Log.e("TAG", "" + (questionList.getBlankFilling() == null ? 0 : questionList.getBlankFilling().size()));
                if (questionList.getBlankFilling() != null && !questionList.getBlankFilling().isEmpty())
                    completionQuestionList.addAll(questionList.getBlankFilling());
                if (questionList.getTrueOrFalse() != null && !questionList.getTrueOrFalse().isEmpty())
                    judgmentQuestionList.addAll(questionList.getTrueOrFalse());
                // For example, 3 choice, 2 fill-in and 4 true/false questions give 9 pages.
                mTotalNumber = choiceQuestionList.size() + completionQuestionList.size() + judgmentQuestionList.size();
                if (mTotalNumber == 0) {
                    showNoQuestion(true, "没有任何题目");
                    // An empty result keeps the message layout and shows the no-questions dialog.
                    // mTotalNumber stays 0, so back leaves without asking.
                    networkError(3);
                } else {
                    showNoQuestion(false, null);
                    mNumber.setText("1" + "/" + mTotalNumber);
                    // The adapter is created only here, after the lists are complete. The Next
                    // handler relies on it when it reads the page count.
                    questionViewPageAdapter = new QuestionViewPageAdapter(mActivity, choiceQuestionList, completionQuestionList, judgmentQuestionList);
                    mViewPager.setAdapter(questionViewPageAdapter);
                    initMarkTv();
                }
            }

            @Override
            protected void onNetworkDisconnected() {
                networkError(1);
            }

            @Override
            protected void onBadRequest() {
                networkError(2);
            }

            @Override
            protected void onApiError(int code, String msg) {
                showNoQuestion(true, msg);
            }
        }.showErrByToast(getContext()).get();

    }

    /**
     * Codes: 1 means no connection, 2 means a bad request, 3 means no questions. Other codes get a
     * dialog with a title only.
     */
    public void networkError(int mark) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(mActivity);
        errorDialog.setTitle("提示");
        switch (mark) {
            case 1:
                errorDialog.setMessage("网络连接异常，请检查网络后重试");
                break;
            case 2:
                errorDialog.setMessage("从服务器拉取题目失败，请返回重试");
                break;
            case 3:
                errorDialog.setMessage("该知识点目前没有录入题目，请选择其他知识点");
                break;
        }
        errorDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Kept so a later success or time-out can close a dialog that is still open.
        mMessageDialog = errorDialog.show();
    }

    private void initMarkTv() {
        if (choiceQuestionList.isEmpty()) {
            if (completionQuestionList.isEmpty()) {
                mMarkTv.setText("判");
            } else {
                mMarkTv.setText("填");
            }
        } else {
            // Labels the first page. It mirrors showMarkTv for index 0, since onPageSelected does
            // not fire for the initial page.
            if (choiceQuestionList.get(0).getAnswer().length() == 1)
                mMarkTv.setText("单");
            else
                mMarkTv.setText("多");
        }

        if (mMark == 2) {
            // 计时器
            mTimer = (TextView) mRootView.findViewById(R.id.my_timer);
            mTimer.setVisibility(View.VISIBLE);
            // The timer starts only once the question count is known, since the total depends on
            // it.
            mTotalTimes = mTotalNumber*SINGLE_TIME;
            startTimer();
        }
    }

    /**
     * Pads minutes and seconds to two digits, e.g. (2, 5) gives "02:05". Minutes of 100 or more
     * are printed in full, e.g. "125:00".
     */
    public String intToTime(int mit, int sec) {
        String time = "";
        if (mit == 0) {
            time = "00:";
        } else if (mit < 10) {
            time = "0" + mit + ":";
        } else {
            time = mit + ":";
        }
        if (sec == 0) {
            time += "00";
        } else if (sec < 10) {
            time += "0" + sec;
        } else {
            time += sec;
        }
        return time;
    }

    /**
     * Closes any open dialog and stops further ticks before moving to AnswerFragment, with the
     * same arguments that lastPager passes.
     */
    private void timeOver() {
        if(mMessageDialog!=null&&mMessageDialog.isShowing()){
            mMessageDialog.dismiss();
        }
        myHandler.removeCallbacksAndMessages(null);
        mActivity.switchFragment(AnswerFragment.newInstance(choiceQuestionList,completionQuestionList,judgmentQuestionList,mSubheading,mId,mMark),true);
    }

    private void pauseTimer() {
        // The flag stops a tick that is already running from rescheduling. Removing callbacks
        // drops the pending one.
        stopTime = true;
        myHandler.removeCallbacksAndMessages(null);
    }

    private void startTimer() {
        stopTime = false;
        // Clearing pending callbacks first keeps two tick chains from running at once, which would
        // count two seconds per second.
        myHandler.removeCallbacksAndMessages(null);
        myHandler.post(timeThread);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_ahead:
                if (mViewPager.getCurrentItem() != 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                } else {
                    showToast("已经到头了");
                }
                break;
            case R.id.question_next:
                // Before the last page Next advances. On the last page it submits.
                if (mViewPager.getCurrentItem() != (questionViewPageAdapter.getCount() - 1)) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                } else {
                    lastPager();
                }
                break;
        }
    }

    /**
     * Passes the lists with whatever answers the pages recorded in them.
     */
    private void lastPager() {
        mActivity.switchFragment(AnswerFragment.newInstance(choiceQuestionList,completionQuestionList,judgmentQuestionList,mSubheading,mId,mMark),true);
    }

    private void showMarkTv(int nowPager) {
        // Maps a page index to its type using the list sizes. With 3 choice, 2 fill-in and 4
        // true/false questions, pages 0–2 are choice, 3–4 are fill-in and 5–8 are true/false.
        if (nowPager < choiceQuestionList.size()) {
            if (choiceQuestionList.get(nowPager).getAnswer().length() == 1)
                mMarkTv.setText("单");
            else
                mMarkTv.setText("多");
        } else if (nowPager < (choiceQuestionList.size() + completionQuestionList.size())) {
            mMarkTv.setText("填");
        } else {
            mMarkTv.setText("判");
        }
    }

    //按返回键返回时
    @Override
    public boolean onBackPressed() {
        // Returning false lets the activity handle back normally. True means this fragment has
        // shown the confirmation dialog.
        if (mTotalNumber == 0)
            return false;
        else {
            backDialog();
            return true;
        }
    }

    //退出当前做题是否退出
    public void backDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle("提示");
        dialog.setMessage("退出后不会记录此次做题成绩，并且不能查看答案及解析，是否继续退出？");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Confirming leaves without going to AnswerFragment.
                mActivity.goBack();
            }
        });
        dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mMessageDialog = dialog.show();
    }
}
