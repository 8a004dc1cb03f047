/*
 * Shows a subject's mock exams in a two-column grid and opens one only after a non-empty password
 * is entered in PasswordDialog. onCreate reads the subject id from the "subjectId" argument.
 * onStart requests the exam list for that id whenever mGroupList is empty. The request callback
 * refills that list, which the adapter shares, and switches between the grid and the no-exam
 * panel. A picked exam's name, id, mode 2 and password go to QuestionFragment through the
 * activity.
 */
package com.dorlatix.renwoxue.learning.practicetest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.adapter.TestListViewAdapter;
import com.dorlatix.renwoxue.entity.TestList;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.learning.QuestionFragment;
import com.dorlatix.renwoxue.learning.views.PasswordDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mock exams of a subject; opening one asks for its password first.
 */
public class PracticeTestFragment extends BaseFragment implements View.OnClickListener{

    private static final String ARG_PARAM1 = "subjectId";
    private View mRootView;
    private RecyclerView mRecyclerView;
    private TestListViewAdapter testListViewAdapter;
    /**
     * The adapter holds this same list instance, so the list is changed in place with clear and
     * addAll rather than replaced. Replacing it would leave the adapter showing the old list.
     */
    private List<TestList> mGroupList = new ArrayList<>();
    private int mSubjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubjectId = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            // The inflated view is kept and reused when the view is created again, so the panel
            // state and the grid survive a return to this fragment.
            mRootView = inflater.inflate(R.layout.fragment_specific_training, container, false);
        }
        ((TextView)mRootView.findViewById(R.id.tv_no_project)).setText("请选择其他科目");
        mRecyclerView = mRootView.findViewById(R.id.test_list);
        mRecyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on every onCreateView but over the same mGroupList, so exams
        // fetched earlier show at once without another request.
        testListViewAdapter = new TestListViewAdapter(mActivity, mGroupList);
        testListViewAdapter.setOnItemClickLitener(new TestListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PasswordDialog passwordDialog = new PasswordDialog(mActivity);
                passwordDialog.show();
                passwordDialog.IsSuccessful(new PasswordDialog.CallBack() {
                    @Override
                    public void isSuccessful(String password) {
                        // An empty or null password opens nothing, so the question screen is
                        // reached only with a password to send.
                        if(!TextUtils.isEmpty(password)){
                            // position comes from the click, so it indexes the list as it was when
                            // the grid was drawn.
                            mActivity.switchFragment(QuestionFragment.newInstance("模拟考试", mGroupList.get(position).getName(), mGroupList.get(position).getId(),2, password),true);
                        }
                    }
                });
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        mRecyclerView.setAdapter(testListViewAdapter);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setTitle("试题列表");
        // An empty list means nothing has been fetched yet, or the last answer was empty or
        // failed. Each such start requests again and shows the no-exam panel meanwhile.
        if (mGroupList.isEmpty()) {
            mRootView.findViewById(R.id.ll_no_project).setVisibility(View.VISIBLE);
            loadUnit(mSubjectId);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.ll_no_project).setVisibility(View.GONE);
        }
    }

    private void loadUnit(int id){
        new ApiRequest<List<TestList>>(ApiURL.API_LEARNING_EXAM_LIST) {
            @Override
            protected void onSuccess(List<TestList> testList) {
                hideDialog();
                // An empty answer keeps the grid hidden and also raises an alert asking for
                // another subject.
                if (testList.isEmpty()) {
                    mRecyclerView.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.ll_no_project).setVisibility(View.VISIBLE);
                    networkErrors("该科目暂时没有录入单元，你可以选择其他科目进行练习");
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.ll_no_project).setVisibility(View.GONE);
                    // Clearing first keeps repeated loads from adding the same exams twice.
                    mGroupList.clear();
                    mGroupList.addAll(testList);
                    testListViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                // The error text from the request is shown in the same one-button alert as the
                // empty case.
                networkErrors(errMsg);
            }

            @Override
            protected void onFinish() {
                // onFinish hides the dialog on every outcome, including errors, where onSuccess
                // does not run.
                hideDialog();
            }
        }.showErrByToast(getContext()).addParam("courseId", id).get();
    }

    /**
     * Builds a titled alert with one OK button that only dismisses it.
     */
    public void networkErrors(String msg) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(mActivity);
        errorDialog.setTitle("提示");

        errorDialog.setMessage(msg);

        errorDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        errorDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the right_text view is handled. It shows the inherited mDialog when that is
        // non-null.
        switch (v.getId()) {

            case R.id.right_text:
                if (mDialog != null) {
                    mDialog.show();
                }
                break;
        }
    }

}
