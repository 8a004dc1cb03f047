/*
 * Shows the user's courses in a three-column grid, lets them tick courses, and submits the ticked
 * course ids after a confirmation dialog. onCreateView builds the grid and starts the course-list
 * request. When that request succeeds, it fills a list and a map from course id to checked flag,
 * and both objects are shared with the adapter. The title bar's submit text reads the adapter's
 * map and joins the checked ids with commas. After the user confirms, it posts them and goes back.
 */
package com.dorlatix.renwoxue.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Course;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"FieldCanBeLocal, unchecked"})
public class SetCourseFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private View mRootView;
    // Backing list shared with the adapter; it is cleared and refilled in place so the adapter's
    // reference stays the same object.
    private ArrayList<Course> mCourseList;
    private MyRecyclerAdapter mMyRecyclerAdapter;
    // Course id to checked flag, filled with false for each loaded course and read back from the
    // adapter on submit.
    private HashMap<Integer, Boolean> mCourseIsChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_set_course, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity.setTitle("申请课程");
        mActivity.getRightText().setText("提交");
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder resultIds = new StringBuilder();
                // The loop indexes the course list by i up to the map's size, so it relies on one
                // map entry per listed course. Example: checked ids 3 and 7 build "3,7,", and the
                // trailing comma is cut to give "3,7".
                mCourseIsChecked = mMyRecyclerAdapter.getCourseIsChecked();
                for (int i = 0; i < mCourseIsChecked.size(); i++) {
                    if (mCourseIsChecked.get(mCourseList.get(i).getCourseId())) {
                        resultIds.append(mCourseList.get(i).getCourseId());
                        resultIds.append(",");
                    }
                }
                // An empty builder means no course was checked.
                if (resultIds.length() < 1) {
                    showToast("请选择课程后再提交！");
                } else {
                    resultIds.deleteCharAt(resultIds.length() - 1);
                    showSubmitDialog(resultIds.toString());
                }
            }
        });
    }

    public void init() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view_set_course);
        setAdapter();
        loadClassData();
    }

    private void setAdapter() {
        mCourseList = new ArrayList<>();
        mCourseIsChecked = new HashMap<>();

        // The adapter gets the same list and map objects, so later in-place changes appear after
        // notifyDataSetChanged.
        mMyRecyclerAdapter = new MyRecyclerAdapter(getActivity(), mCourseList, mCourseIsChecked);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(6));
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mRecyclerView.setAdapter(mMyRecyclerAdapter);
    }

    private void loadClassData() {
        showDialog();
        // onFinish hides the loading dialog shown just above, after success or failure; errors are
        // shown as a toast.
        new ApiRequest<ArrayList<Course>>(ApiURL.API_USER_COURSE_LIST) {
            @Override
            protected void onSuccess(ArrayList<Course> classLists) {
                mCourseList.clear();
                mCourseList.addAll(classLists);
                for (int i = 0; i < classLists.size(); i++) {
                    mCourseIsChecked.put(classLists.get(i).getCourseId(), false);
                }
                mMyRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }.showErrByToast(getContext()).get();
    }


    private void showSubmitDialog(final String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定申请加入这些课程吗");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mLog.e("提交结果-->" + result);
                submitCourseList(result);
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void submitCourseList(String courseIds) {
        // Posts the comma-joined ids as "courseIds"; on success it shows a toast and returns to
        // the previous screen.
        new ApiRequest<ApiMsg>(ApiURL.API_USER_COURSE_JOIN) {
            @Override
            public void onSuccess(ApiMsg apiMsg) {
                showLongToast("科目申请成功，等待老师审核");
                mActivity.goBack();
            }
        }
                .showErrByToast(getContext())
                .addParam("courseIds", courseIds)
                .post();
    }
}
