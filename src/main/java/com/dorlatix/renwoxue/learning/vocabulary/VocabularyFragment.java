/*
 * Shows a course's vocabulary as an expandable list grouped by title, loaded from the network for
 * the subjectId argument, with a search button that filters it. groupArray and childArray are the
 * lists the adapter was built on, so every update clears and refills them in place and then calls
 * notifyDataSetChanged. mVocabularyList keeps the full downloaded set, from which search results
 * and the unfiltered view are rebuilt. The root view is inflated once and reused, so returning to
 * the fragment neither rebuilds the list nor downloads again.
 */
package com.dorlatix.renwoxue.learning.vocabulary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Vocabulary;
import com.dorlatix.renwoxue.entity.VocabularyList;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.learning.views.ChoiceSubjectDialog;

import java.util.ArrayList;
import java.util.List;

public class VocabularyFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "subjectId";
    private List<String> groupArray;
    private List<List<Vocabulary>> childArray;
    private ChoiceSubjectDialog mChoiceSubjectDialog;
    private EditText mSearchContentEd;
    private View mRootView;
    private ExpandableListViewAdapter mExpandableListViewAdapter;
    private ExpandableListView mExpandableListView;
    private List<VocabularyList> mVocabularyList;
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
        // A cached root is returned as is, skipping init and the download.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_vocabulary, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("课程词汇");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_vocabulary_list_search:
                String searchContent = mSearchContentEd.getText().toString().trim();
                List<Vocabulary> vocabularyList = new ArrayList<>();
                // An empty search restores every group from the full set and expands them.
                if (searchContent.isEmpty()) {
                    groupArray.clear();
                    childArray.clear();
                    if (!mVocabularyList.isEmpty()) {
                        for (int i = 0; i < mVocabularyList.size(); i++) {
                            groupArray.add(mVocabularyList.get(i).getTitle());
                            childArray.add(mVocabularyList.get(i).getChild());
                        }
                        for (int i = 0; i < mExpandableListViewAdapter.getGroupCount(); i++) {
                            mExpandableListView.expandGroup(i);
                        }
                    }
                    mExpandableListViewAdapter.notifyDataSetChanged();
                }else{
                    groupArray.clear();
                    childArray.clear();
                    // Only the first character picks the group: searching "ap" looks for a title
                    // equal to "a" ignoring case, shows it as "A", and keeps children whose term
                    // contains "ap" (a case-sensitive match).
                    String firstLetter = searchContent.substring(0, 1);
                    for (int i = 0; i < mVocabularyList.size(); i++) {
                        if (mVocabularyList.get(i).getTitle().equalsIgnoreCase(firstLetter)) {
                            groupArray.add(firstLetter.toUpperCase());
                            for (int j = 0; j < mVocabularyList.get(i).getChild().size(); j++) {
                                if (mVocabularyList.get(i).getChild().get(j).getTerm().contains(searchContent)) {
                                    vocabularyList.add(new Vocabulary(mVocabularyList.get(i).getChild().get(j).getTerm(), mVocabularyList.get(i).getChild().get(j).getDefinition()));
                                }
                            }
                            // The group is added even when none of its terms match, so it shows
                            // with no children.
                            childArray.add(vocabularyList);
                            // Only the first group whose title matches is used; if none match,
                            // both lists stay empty and the empty view appears.
                            break;
                        }
                    }
                    for (int i = 0; i < mExpandableListViewAdapter.getGroupCount(); i++) {
                        mExpandableListView.expandGroup(i);
                    }
                    mExpandableListViewAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    /**
     * findView must run before setAdapter, which needs the list view, and setAdapter before the
     * download, whose callback fills the lists it creates.
     */
    private void init() {
        findView();
        setAdapter();
        mLog.e("科目Id=" + mSubjectId);
        downloadVocabularyList(mSubjectId);
    }

    private void findView() {
        mSearchContentEd = (EditText) mRootView.findViewById(R.id.ed_fragment_vocabulary_list_search);
        mRootView.findViewById(R.id.tv_fragment_vocabulary_list_search).setOnClickListener(this);
        mExpandableListView = (ExpandableListView) mRootView.findViewById(R.id.vocabulary_list);
        View mEmptyView = mRootView.findViewById(R.id.layout_vocabulary_empty);
        mExpandableListView.setEmptyView(mEmptyView);
    }

    private void setAdapter() {
        groupArray = new ArrayList<>();
        childArray = new ArrayList<>();
        mVocabularyList = new ArrayList<>();
        mExpandableListViewAdapter = new ExpandableListViewAdapter(getActivity(), groupArray, childArray);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setAdapter(mExpandableListViewAdapter);
    }

    /**
     * The subject id from the arguments is sent as the courseId parameter; errors are shown as a
     * toast and the loading dialog is hidden when the request finishes.
     */
    private void downloadVocabularyList(int courseId) {
        new ApiRequest<List<VocabularyList>>(ApiURL.API_LEARNING_VOCABULARY_LIST) {

            @Override
            protected void onSuccess(List<VocabularyList> data) {
                groupArray.clear();
                childArray.clear();
                if (!data.isEmpty()) {
                    // Appends to the full set without clearing it; this request is made only from
                    // init.
                    mVocabularyList.addAll(data);
                    for (int i = 0; i < data.size(); i++) {
                        groupArray.add(data.get(i).getTitle());
                        // Each group's children are the response entity's own child list.
                        childArray.add(data.get(i).getChild());
                    }
                    for (int i = 0; i < mExpandableListViewAdapter.getGroupCount(); i++) {
                        mExpandableListView.expandGroup(i);
                    }
                }
                mExpandableListViewAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }
                .showErrByToast(getContext())
                .addParam("courseId", courseId)
                .get();
    }
}
