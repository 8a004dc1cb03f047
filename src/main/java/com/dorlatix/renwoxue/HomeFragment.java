/*
 * Builds the home screen: an image slideshow fed by the rolling-image endpoint above a grid of
 * learning sections. Tapping a grid icon opens that section in a BaseActivity host and passes
 * along the chosen subject id. If a re-login is pending, the tap instead asks the user to pick a
 * subject first. The subject id and name are restored from preferences in init and saved again
 * whenever the user picks a subject in ChoiceSubjectDialog. onResume wires the title bar's right
 * text to fetch the joined course list, and onDestroyView restores the title size and clears that
 * text.
 */
package com.dorlatix.renwoxue;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatix.renwoxue.entity.Project;
import com.dorlatix.renwoxue.entity.SubjectList;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.ui.SlideShowView;
import com.dorlatix.renwoxue.learning.classroom.DirectoryFragment;
import com.dorlatix.renwoxue.learning.practicetest.PracticeTestFragment;
import com.dorlatix.renwoxue.learning.synthetictraining.SyntheticTrainingFragment;
import com.dorlatix.renwoxue.learning.video.VideoListFragment;
import com.dorlatix.renwoxue.learning.views.ChoiceSubjectDialog;
import com.dorlatix.renwoxue.learning.vocabulary.VocabularyFragment;
import com.dorlatix.renwoxue.personal.SetCourseFragment;
import com.dorlatix.renwoxue.utils.DpiUtils;
import com.dorlatix.renwoxue.utils.FileUtils;

import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {
    private SlideShowView mSlideShowView;
    private GridView mGridView;
    /**
     * Static, so it is shared by every HomeFragment instance and survives the fragment being
     * recreated. Callers set it through setReLogin, and choosing a subject clears it.
     */
    private static boolean isReLogin = false;
    private String mTitleContent;
    private int mSubjectId;
    private View mRootView;
    private ChoiceSubjectDialog mChoiceSubjectDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so init (prefs, slideshow start, adapter) runs once per
        // fragment instance, not each time the view is requested again.
        if(mRootView != null){
            return mRootView;
        }else{
            mRootView = inflater.inflate(R.layout.fragment_home, container, false);
            init();
            return mRootView;
        }
    }

    /**
     * 设置用户是否重新登录
     */
    public static void setReLogin(boolean status) {
        isReLogin = status;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("任我学");
    }

    @Override
    public void onResume(){
        super.onResume();
        // 已选择过科目时显示科目名称
        if(!isReLogin && mSubjectId != 0){
            setTitleSize(TITLE_SIZE);
            mActivity.setTitle(mTitleContent);
        }
        mActivity.getRightText().setText("科目");
        // Re-registered on every resume. The fetch only happens when checkLogin(true) returns
        // true.
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLogin(true)) {
                    downloadSubjectList();
                }

            }
        });
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Sets the title text size back to 20 (TextView.setTextSize(float) uses sp), undoing the
        // smaller TITLE_SIZE used while a subject name is shown.
        setTitleSize(20);
        mActivity.getRightText().setText("");
    }
    
    private static float TITLE_SIZE = 15f;
    /**
     * 初始化
     */
    public void init() {
        // Restores the last chosen subject. onResume and switchFragment treat a value of 0 here as
        // "no subject chosen".
        mSubjectId = FileUtils.getIntPref("home_subject_id");
        mTitleContent = FileUtils.getPref("home_title_content");
        findView();
        setAdapter();
    }

    public void findView() {
        mSlideShowView = (SlideShowView) mRootView.findViewById(R.id.home_slideshowView);
        mGridView = (GridView) mRootView.findViewById(R.id.fragment_home_grid_view);

        // The slideshow receives a relative endpoint path, and the URL is set before init() and
        // start() are called.
        mSlideShowView.setSlideViewURL(ApiURL.API_APP_HOMEPAGE_ROLL_IMAGE);
        mSlideShowView.init();
        mSlideShowView.start();
    }

    // 为GridView适配数据
    private void setAdapter() {
        mGridView.setAdapter(new ProjectGridAdapter(getActivity()));
    }

    @Override
    public void onClick(View view) {
        // Only the grid images carry a Project tag, set in getView, so untagged views are ignored.
        // A non-null tag is assumed to be a Project.
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        Project item = (Project) tag;
        // Both 80001 and 80003 open DirectoryFragment and differ only in the type constant they
        // pass. Unknown ids do nothing.
        switch (item.getProjectId()) {
            case 80001: // 在线课堂；
                switchFragment(DirectoryFragment.class, DirectoryFragment.TYPE_CLASSROOM);
                break;
            case 80002: // 授课视频界面
                switchFragment(VideoListFragment.class);
                break;
            case 80003: // 资料下载界面
                switchFragment(DirectoryFragment.class, DirectoryFragment.TYPE_SYNTHETIC_TRAINING);
                break;
            case 80004: // 综合训练界面
                switchFragment(SyntheticTrainingFragment.class);
                break;
            case 80005: // 模拟考试界面
                switchFragment(PracticeTestFragment.class);
                break;
            case 80006: // 单词词汇界面
                switchFragment(VocabularyFragment.class);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog, requests the joined course list, and hides the progress dialog in
     * onFinish. An empty list leads to the offer to apply for a course. Otherwise the choice
     * dialog appears.
     */
    private void downloadSubjectList() {
        showDialog("正在获取科目列表...");
        // showErrByToast(getContext()) is chained before get(), so request errors show as a toast.
        new ApiRequest<List<SubjectList>>(ApiURL.API_USER_TEXTBOOK_AUDIT_LIST) {
            @Override
            public void onSuccess(List<SubjectList> subjectLists) {
                if (subjectLists.isEmpty()) {
                    showSettingDialog();
                } else {
                    // The choice dialog and its callback are created only on the first non-empty
                    // result. Later fetches reuse the same dialog through addAll and show.
                    if (mChoiceSubjectDialog == null) {
                        mChoiceSubjectDialog = new ChoiceSubjectDialog(mActivity,
                                R.style.Dialog_Fullscreen, subjectLists);
                        mChoiceSubjectDialog.show();
                        mChoiceSubjectDialog.getSubject(new ChoiceSubjectDialog.CallBack() {
                            @Override
                            public void CallBackAction(SubjectList subjectList) {
                                mChoiceSubjectDialog.dismiss();

                                // The choice is stored both in fields and in preferences so a
                                // later init can restore it. Clearing isReLogin lets grid taps
                                // open sections directly again.
                                mSubjectId = subjectList.getCourseId();
                                mLog.e("当前科目ID=" + mSubjectId);
                                setTitleSize(TITLE_SIZE);
                                mTitleContent = subjectList.getCourseName();
                                mActivity.setTitle(subjectList.getCourseName());
                                isReLogin = false;

                                FileUtils.saveIntPref("home_subject_id", subjectList.getCourseId());
                                FileUtils.savePref("home_title_content", subjectList.getCourseName());
                            }
                        });
                    } else {
                        mChoiceSubjectDialog.addAll(subjectLists);
                        mChoiceSubjectDialog.show();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }.showErrByToast(getContext()).get();
    }

    /**
     * A type of 0 means the "type" extra is left out of the Intent.
     */
    private void switchFragment(Class<?> clazz) {
        switchFragment(clazz, 0);
    }

    /**
     * Not logged in leads to a toast. A pending re-login leads to a fresh subject fetch instead of
     * navigation. Otherwise BaseActivity is started with the fragment class name and mSubjectId,
     * which may still be 0 if no subject was ever picked.
     */
    private void switchFragment(Class<?> clazz, int type) {
        if (!checkLogin(true)) {
            showToast("请先登录！");
            return;
        }

        if (isReLogin) {
            if (checkLogin(true)) {
                downloadSubjectList();
            }
        } else {
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            intent.putExtra("fragment_name", clazz.getName());
            intent.putExtra("subjectId", mSubjectId);
            if(type != 0) {
                intent.putExtra("type", type);
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * 设置大小
     */
    private void setTitleSize(float size) {
        mActivity.getmTitleView().setTextSize(size);
    }

    private class ProjectGridAdapter extends ArrayAdapter<Project> {
        /**
         * Computed once when the adapter is built. The formula is screen height, minus status bar
         * height, minus (width/12*5 + 140dp), divided by 3, minus 35dp. For example, on a
         * 1080×1920 screen with a 75px status bar at density 3: 1080/12*5 = 450, and
         * 1920-75-(450+420) = 975. Then 975/3 = 325, and 325-105 = 220px. If getStatusHeight
         * returns -1, one pixel is added back instead of subtracted.
         */
        private int itemHeight = (DpiUtils.getHeight() - getStatusHeight(getActivity()) - (DpiUtils.getWidth() / 12 * 5 + DpiUtils
                .dipTopx(140)))
                / 3
                - DpiUtils.dipTopx(35);
        /**
         * The icon is square, so its width equals its height.
         */
        private int itemWidth = itemHeight;

        public ProjectGridAdapter(Context context) {
            // The resource id is 0 because getView inflates its own layout rather than using
            // ArrayAdapter's default view.
            super(context, 0, Project.getProjectList());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder = null;
            // Standard view-holder reuse. A fresh view gets a holder stored in its tag, and a
            // recycled view reads the holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.home_gridview_item, null);
                viewHolder = new GridViewHolder();
                viewHolder.linearLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_home_grid_view_bg);
                viewHolder.image = (ImageView) convertView
                        .findViewById(R.id.ll_home_grid_view_icon);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.ll_home_grid_view_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            Project project = getItem(position);

            ViewGroup.LayoutParams para = viewHolder.image.getLayoutParams();
            // The image's layout params may be null before it is attached. In that case new ones
            // are created with the computed size.
            if (para == null) {
                para = new ViewGroup.LayoutParams(itemWidth, itemHeight);
            } else {
                para.height = itemHeight;
                para.width = itemWidth;
            }
            viewHolder.image.setLayoutParams(para);
            // One fifth of the item size on each side. With itemHeight 220, that is 44px padding,
            // leaving a 132px icon area.
            viewHolder.image.setPadding(itemHeight / 5, itemHeight / 5, itemHeight / 5,
                    itemHeight / 5);
            viewHolder.linearLayout.setBackgroundDrawable(getResources().getDrawable(
                    project.getLayoutBackgroundId()));
            viewHolder.image.setImageResource(project.getIconId());
            viewHolder.image.setBackgroundDrawable(getResources().getDrawable(
                    project.getIconBackgroundId()));
            viewHolder.title.setText(project.getTitle());

            // The tag and both listeners sit on the image, not the whole cell, so only the icon
            // responds to touches and clicks.
            viewHolder.image.setTag(project);
            viewHolder.image.setOnTouchListener(HomeFragment.this);
            viewHolder.image.setOnClickListener(HomeFragment.this);

            return convertView;
        }

        class GridViewHolder {
            LinearLayout linearLayout;
            ImageView image;
            TextView title;
        }
    }

    // 只监听image的OnTouch事件，处理所有image的这种效果
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // On press, the touched view scales to 0.92 and back over 200ms. Returning false leaves
        // the event unconsumed, so the click still reaches onClick.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 得到状态栏高度
     */
    public static int getStatusHeight(Context context) {
        // Reads the status bar height through reflection on the internal dimen class. If any step
        // throws, the method returns -1 instead of a pixel size.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object)
                    .toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back and outside taps cannot dismiss the dialog, so the user must choose one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setTitle("申请课程");
        builder.setMessage("您还没相关课程，要前往申请吗？");
        builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // 前往选择教材界面
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                // The course-application screen opens without a subjectId extra.
                intent.putExtra("fragment_name", SetCourseFragment.class.getName());
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
