/*
 * Lists a subject's integrated training tests in a two-column grid and opens the tapped one in
 * QuestionFragment directly, with mode 1 and no password. onCreate reads the subject id from
 * "subjectId". onStart calls loadTestList while mGroupList is empty. loadedSubjectId records the
 * subject whose request already succeeded, so later starts after an empty answer skip the network
 * and just show the no-units panel. networkErrors picks the alert text from a numeric mark.
 */
package com.dorlatix.renwoxue.learning.synthetictraining;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.adapter.TestListViewAdapter;
import com.dorlatix.renwoxue.entity.TestList;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.learning.QuestionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the integrated training tests of a subject.
 */
public class SyntheticTrainingFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "subjectId";
    private View mRootView;
    private RecyclerView mRecyclerView;
    private TestListViewAdapter testListViewAdapter;
    private List<TestList> mGroupList = new ArrayList<>();
    private int mSubjectId;
    // Subject whose test list has already been requested successfully
    private int loadedSubjectId = -1;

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
            // The root view is kept and reused on later onCreateView calls, so the filled
            // mGroupList and panel state carry over.
            mRootView = inflater.inflate(R.layout.fragment_specific_training, container, false);
        }
        ((TextView) mRootView.findViewById(R.id.tv_no_project)).setText("请选择其他科目");
        mRecyclerView = mRootView.findViewById(R.id.test_list);
        mRecyclerView.setVisibility(View.VISIBLE);
        // The adapter is rebuilt over the shared mGroupList, so the list must be changed in place
        // for the grid to follow it.
        testListViewAdapter = new TestListViewAdapter(mActivity, mGroupList);
        testListViewAdapter.setOnItemClickLitener(new TestListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // null is passed where the mock exam screen passes a password, since these tests
                // are opened without one.
                mActivity.switchFragment(QuestionFragment.newInstance("综合训练", mGroupList.get(position).getName(), mGroupList.get(position).getId(), 1, null),true);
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
        // The title is set once per view creation here rather than on every start.
        mActivity.setTitle("试题列表");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGroupList.isEmpty()) {
            mRootView.findViewById(R.id.ll_no_project).setVisibility(View.VISIBLE);
            // This hides a separate list view in the shared layout. mRecyclerView (test_list)
            // keeps its visibility until the load resolves.
            mRootView.findViewById(R.id.specific_training_list).setVisibility(View.GONE);
            loadTestList(mSubjectId);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.ll_no_project).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity's right-side text is hidden when this view goes away, so it does not stay
        // on the next screen.
        mActivity.getRightText().setVisibility(View.GONE);

    }

    private void loadTestList(int id) {
        // A repeat for the same subject skips the network; the list is only empty then after an
        // empty earlier answer, so the no-units panel stays in place of the grid.
        if (loadedSubjectId == id) {
            mRecyclerView.setVisibility(View.GONE);
            mRootView.findViewById(R.id.ll_no_project).setVisibility(View.VISIBLE);
        } else {
            new ApiRequest<List<TestList>>(ApiURL.API_LEARNING_TEST_LIST) {
                @Override
                protected void onSuccess(List<TestList> testLists) {
                    // The id is recorded before the empty check, so an empty answer also counts as
                    // loaded. Example: subject 5 answers with no tests, so loadedSubjectId becomes
                    // 5. On the next start the list is still empty, and loadTestList(5) takes the
                    // first branch without any request or alert.
                    loadedSubjectId = id;
                    if (testLists.isEmpty()) {
                        mRecyclerView.setVisibility(View.GONE);
                        mRootView.findViewById(R.id.ll_no_project).setVisibility(View.VISIBLE);
                        // Mark 3 selects the message saying the subject has no units yet.
                        networkErrors(3);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.ll_no_project).setVisibility(View.GONE);
                        mGroupList.clear();
                        mGroupList.addAll(testLists);
                        // The shared list is filled in place and the adapter told, so the grid
                        // redraws with the new tests.
                        testListViewAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onApiError(int code, String msg) {
                    // API errors leave loadedSubjectId unchanged, so the next onStart retries; the
                    // user still sees the empty-subject message.
                    super.onApiError(code, msg);
                    mRecyclerView.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.ll_no_project).setVisibility(View.VISIBLE);
                    networkErrors(3);
                }
            }.showErrByToast(getContext()).addParam("courseId", id).get();
        }
    }

    /**
     * Mark 1 selects the network-connection message, 2 the server-link message and 3 the
     * empty-subject message. Any other mark leaves the message unset, but the titled dialog with
     * its OK button still shows.
     */
    public void networkErrors(int mark) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(mActivity);
        errorDialog.setTitle("提示");
        switch (mark) {
            case 1:
                errorDialog.setMessage("网络连接异常，请检查网络后重试");
                break;
            case 2:
                errorDialog.setMessage("服务器链接异常");
                break;
            case 3:
                errorDialog.setMessage("该科目暂时没有录入单元，你可以选择其他科目进行练习");
                break;
        }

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
