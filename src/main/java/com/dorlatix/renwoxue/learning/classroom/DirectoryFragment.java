/*
 * Shows a subject's course catalogue as a collapsible tree of up to three levels and opens the
 * content for the entry the user taps. newInstance packs the subject id and page type into
 * arguments, onCreate reads them back, and onCreateView inflates the layout once and starts the
 * download. When the request returns a non-empty list, init builds the first level and
 * addProfileData the second and third, each level drawn by its own holder class. Tapping a node
 * with no children sends its catalogue id and names to switchToFragment, which picks the
 * destination by page type. The tree's expand state is saved with the instance state and reapplied
 * after the tree is rebuilt.
 */
package com.dorlatix.renwoxue.learning.classroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Catalogue;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.learning.QuestionFragment;
import com.dorlatix.renwoxue.learning.classroom.holder.HeaderHolder;
import com.dorlatix.renwoxue.learning.classroom.holder.IconTreeItemHolder;
import com.dorlatix.renwoxue.learning.classroom.holder.ProfileHolder;
import com.dorlatix.renwoxue.learning.classroom.holder.SocialViewHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;

/**
 * 目录
 */
public class DirectoryFragment extends BaseFragment {
    /**
     * Any page type other than these two gets no title, and taps on it open nothing.
     */
    public static final int TYPE_CLASSROOM = 1; // 网上教室

    public static final int TYPE_SYNTHETIC_TRAINING = 3; // 综合训练

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_PARAM1 = "subjectId"; // 科目ID

    private static final String ARG_PARAM2 = "type"; // 页面类型

    private int mSubjectId; // 科目Id

    private int mType; // 页面类型

    /**
     * Kept after the first inflation so that a later onCreateView call returns the built tree
     * without a second download.
     */
    private View mRootView;

    private ViewGroup containerView;

    /**
     * Stays null until a non-empty catalogue arrives and init runs.
     */
    private AndroidTreeView tView;

    /**
     * Replaced in onCreateView by the bundle passed there, which can be null, so readers must
     * check for null.
     */
    private Bundle mSavedInstanceState = new Bundle();

    /**
     * Three-level catalogue whose list positions must stay aligned with tree node ids, because
     * every click listener indexes into it by id.
     */
    private ArrayList<Catalogue> mCatalogueArrayList;

    public DirectoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param subjectId 科目ID
     *
     * @param pageType 页面类型
     *
     * @return A new instance of fragment DirectoryFragment.
     */
    public static DirectoryFragment  newInstance(int subjectId, int pageType) {
        DirectoryFragment fragment = new DirectoryFragment();
        // The values travel in the argument bundle, which Android keeps when it recreates the
        // fragment, unlike constructor parameters.
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, subjectId);
        args.putInt(ARG_PARAM2, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay 0, which matches neither page type.
        if (getArguments() != null) {
            mSubjectId = getArguments().getInt(ARG_PARAM1);
            mType = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_directory, container, false);

        containerView = (ViewGroup) mRootView.findViewById(R.id.fragment_directory_container);

        View statusBar = mRootView.findViewById(R.id.fragment_directory_status_bar);
        statusBar.setVisibility(View.GONE);

        // Held for init, which runs only after the download finishes and then reads the saved tree
        // state from it.
        mSavedInstanceState = savedInstanceState;

        // The tree is built later from the request callback, so tView is still null when this
        // method returns.
        downloadData();

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 目录未加载完成时还没有树视图
        if (tView != null) {
            // This key must match the one init reads back when restoring.
            outState.putString("tState", tView.getSaveState());
        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Other values leave the activity title unchanged.
        switch (mType) {
            case TYPE_CLASSROOM:
                mActivity.setTitle("网上教室");
                break;

            case TYPE_SYNTHETIC_TRAINING:
                mActivity.setTitle("同步训练");
                break;
        }
    }

    /**
     * 显示目录
     */

    private void init() {
        mLog.e("科目Id=" + mSubjectId);
        mLog.e("科目type=" + mType);

        // Each catalogue entry becomes a child of this root in list order, which is what lets the
        // listeners turn a node's id back into a list index.
        TreeNode root = TreeNode.root();

        //第一级
        for (int i = 0; i < mCatalogueArrayList.size(); i++) {
            TreeNode profile = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.mipmap.icon_classroom_node_book, mCatalogueArrayList.get(i).getName())).setViewHolder(new ProfileHolder(getActivity()));

            // Sections and items are attached before the chapter joins the root, so its children
            // are in place before the tree is created.
            addProfileData(i, profile);

            profile.setClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    // Node ids are treated as 1-based positions among siblings: the third chapter
                    // has id 3 and maps to index 2.
                    mLog.e("第一级" + mCatalogueArrayList.get(node.getId() - 1).getName());

                    // Only a chapter with no sections opens content; a chapter with sections does
                    // nothing further in this listener.
                    if (node.getChildren().isEmpty() == true){
                        mLog.e("第一级" + mCatalogueArrayList.get(node.getId() -1).getId());
                        // A chapter has no separate knowledge name, so its own name is passed for
                        // both name arguments.
                        switchToFragment(mCatalogueArrayList.get(node.getId()-1).getId(), mCatalogueArrayList.get(node.getId()-1).getName(), mCatalogueArrayList.get(node.getId()-1).getName());
                    }
                }
            });

            root.addChildren(profile);
        }

        tView = new AndroidTreeView(getActivity(), root);
        tView.setDefaultAnimation(true);

        tView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);

        containerView.addView(tView.getView());

        // Restoring has to wait until the tree exists; the null check covers a first launch, where
        // onCreateView stored a null bundle.
        if (mSavedInstanceState != null) {
            String state = mSavedInstanceState.getString("tState");

            // An empty or missing saved state leaves every node in its default state.
            if (!TextUtils.isEmpty(state)) {
                tView.restoreState(state);
            }
        }

    }

    /**
     * 子目录
     */

    private void addProfileData(final int position, TreeNode profile){
        //第二级
        for (int i = 0; i <mCatalogueArrayList.get(position).getChild().size(); i++){
            // A section node is drawn by HeaderHolder, and its value starts with the down-arrow
            // icon.
            TreeNode node = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.mipmap.icon_classroom_node_down, mCatalogueArrayList.get(position).getChild().get(i).getName())).setViewHolder(new HeaderHolder(getActivity()));

            //第三级
            for (int j = 0; j < mCatalogueArrayList.get(position).getChild().get(i).getChild().size(); j++){

                // Item nodes carry only a name, in a SocialItem drawn by SocialViewHolder.
                TreeNode profileData = new TreeNode(new SocialViewHolder.SocialItem(mCatalogueArrayList.get(position).getChild().get(i).getChild().get(j).getName())).setViewHolder(new SocialViewHolder(getActivity()));

                profileData.setClickListener(new TreeNode.TreeNodeClickListener() {
                    @Override
                    public void onClick(TreeNode node, Object value) {
                        // The list path is rebuilt from ids at click time, so for chapter 2,
                        // section 1, item 3 this reads get(1).getChild().get(0).getChild().get(2).
                        mLog.e("第三级" + mCatalogueArrayList.get(node.getParent().getParent().getId() - 1).getChild().get(node.getParent().getId() - 1).getChild().get(node.getId() - 1).getName());

                        // No children are ever added under an item node, so this check passes for
                        // each of them.
                        if (node.getChildren().isEmpty() == true){
                            mLog.e("第三级" + mCatalogueArrayList.get(node.getParent().getParent().getId() - 1).getChild().get(node.getParent().getId() -1).getChild().get(node.getId() - 1).getId());

                            // An item passes its section's name and its own name.
                            switchToFragment(mCatalogueArrayList.get(node.getParent().getParent().getId() - 1).getChild().get(node.getParent().getId()-1).getChild().get(node.getId() - 1).getId(), mCatalogueArrayList.get(node.getParent().getParent().getId() - 1).getChild().get(node.getParent().getId() - 1).getName(), mCatalogueArrayList.get(node.getParent().getParent().getId() - 1).getChild().get(node.getParent().getId() - 1).getChild().get(node.getId() - 1).getName());
                        }
                    }
                });

                node.addChildren(profileData);
            }

            node.setClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    // A section finds its chapter through the parent's id and itself through its
                    // own id, each minus one.
                    mLog.e("第二级" + mCatalogueArrayList.get(node.getParent().getId() - 1).getChild().get(node.getId() - 1).getName());

                    if (node.getChildren().isEmpty() == true){
                        mLog.e("第二级" + mCatalogueArrayList.get(node.getParent().getId() - 1).getChild().get(node.getId() -1).getId());

                        // A section with no items passes its chapter's name and its own name.
                        switchToFragment(mCatalogueArrayList.get(node.getParent().getId() - 1).getChild().get(node.getId()-1).getId(), mCatalogueArrayList.get(node.getParent().getId() - 1).getName(), mCatalogueArrayList.get(node.getParent().getId() - 1).getChild().get(node.getId() - 1).getName());
                    }
                }
            });

            // Sections are added in getChild() order, keeping their ids aligned with the indices
            // the listeners use.
            profile.addChildren(node);
        }
    }

    /**
     * 数据下载
     */

    private void downloadData() {
        // The dialog stays up until onFinish hides it.
        showDialog();

        // The list is created before the request so the callback has a list to copy into.
        mCatalogueArrayList = new ArrayList<>();

        // The catalogue is requested for the subject id, sent as courseId, and request errors are
        // shown as a toast.
        new ApiRequest<ArrayList<Catalogue>>(ApiURL.API_LEARNING_CLASSROOM_COURSE_CATALOGUE) {
            @Override
            public void onSuccess(ArrayList<Catalogue> catalogueArrayList) {
                // An empty result builds no tree, so tView stays null and nothing is saved with
                // the instance state.
                if (catalogueArrayList.isEmpty() == true) {
                    showToast("无相关目录");
                } else {
                    // Copied into the field because the click listeners read from it long after
                    // this callback returns.
                    mCatalogueArrayList.addAll(catalogueArrayList);

                    init();
                }
            }

            @Override
            protected void onFinish() {
                // Hides the dialog shown at the start of downloadData.
                hideDialog();
            }
        }.showErrByToast(getContext()).addParam("courseId", mSubjectId).get();
    }


    /**
     * 界面跳转
     */

    private void switchToFragment(int knowledgeId, String name, String knowledgeName){
        // The name arguments depend on the level tapped: a chapter passes its own name twice, a
        // section passes chapter then section, an item passes section then item.
        switch (mType) {
            case TYPE_CLASSROOM:
                mActivity.switchFragment(ClassroomFragment.newInstance(knowledgeId, name, knowledgeName), true);

                break;

            case TYPE_SYNTHETIC_TRAINING:
                // QuestionFragment takes the two names first and the knowledge id third, unlike
                // ClassroomFragment, which takes the id first.
                mActivity.switchFragment(QuestionFragment.newInstance(name, knowledgeName, knowledgeId, 0, null), true);

                break;
        }
    }
}
