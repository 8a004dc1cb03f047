/*
 * Shows either specialty or enterprise introductions, chosen by the type argument (5 or 6), loaded
 * from the matching API URL. onCreate reads the type from the arguments before onCreateView runs
 * init, so init can pick the URL. onActivityCreated sets the title the same way. A successful
 * download replaces the contents of the list the adapter shares, then refreshes it. Tapping a row
 * builds a Video from that introduction and switches to the media player fragment.
 */
package com.dorlatix.renwoxue.info;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.SpeAndEntIntroduction;
import com.dorlatix.renwoxue.entity.Video;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.learning.video.MediaPlayerFragment;

import java.util.ArrayList;
import java.util.List;

public class IntroductionFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the type.
     */
    private static final String ARG_PARAM1 = "type";
    private int mType;

    /**
     * InfoFragment sends these values as the "type" extra for its specialty and enterprise rows.
     */
    public static final int TYPE_INTRODUCTION_SPECIALTY = 5;
    public static final int TYPE_INTRODUCTION_ENTERPRISE = 6;

    private View mRootView;
    private RecyclerView mRecyclerView;
    private IntroductionAdapter mIntroductionAdapter;
    private List<SpeAndEntIntroduction> mSpeAndEntIntroductionList;

    /**
     * The framework re-creates fragments through this no-argument constructor, so the type travels
     * in the arguments and not in a constructor parameter.
     */
    public IntroductionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type 介绍类型
     * @return A new instance of fragment IntroductionFragment.
     */
    public static IntroductionFragment newInstance(int type) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType stays 0, so neither switch matches: no title is set and nothing
        // is downloaded.
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_PARAM1);
        }
        mLog.e("mType=" + mType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //使用缓存
        if (mRootView != null) {
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.fragment_info_introduction, container, false);
            init();
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Types other than 5 and 6 leave the activity title unchanged.
        switch (mType) {
            case TYPE_INTRODUCTION_SPECIALTY:
                mActivity.setTitle("专业介绍");
                break;

            case TYPE_INTRODUCTION_ENTERPRISE:
                mActivity.setTitle("企业介绍");
                break;

            default:
                break;
        }
    }

    /**
     * 初始化各模块
     */
    private void init() {
        findView();                 //绑定控件
        setAdapter();               //设置适配器
        // Requires mType from onCreate; with type 0 the list stays empty and no request is made.
        switch (mType) {
            case TYPE_INTRODUCTION_SPECIALTY:
                downloadIntroductionList(ApiURL.API_INFO_SPECIALTY_INTRODUCTION);
                break;

            case TYPE_INTRODUCTION_ENTERPRISE:
                downloadIntroductionList(ApiURL.API_INFO_ENTERPRISE_INTRODUCTION);
                break;

            default:
                break;
        }
    }

    private void findView() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_introduction_recyclerview);
    }

    private void setAdapter() {
        // This list object is handed to the adapter; later downloads change its contents and never
        // replace it.
        mSpeAndEntIntroductionList = new ArrayList<SpeAndEntIntroduction>();
        // One column in vertical orientation makes the staggered grid behave as a plain vertical
        // list.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mIntroductionAdapter = new IntroductionAdapter(mSpeAndEntIntroductionList);
        mRecyclerView.setAdapter(mIntroductionAdapter);           //设置Adapter

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(mActivity, 1));       //设置分割线

        mIntroductionAdapter.setOnItemClickListener(new IntroductionAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Copies the tapped item's id, video URL, title, content and creation time into a
                // Video; the two remaining constructor arguments are null.
                Video video = new Video(mSpeAndEntIntroductionList.get(position).getId(), null, mSpeAndEntIntroductionList.get(position).getVideoUrl(),
                        null, mSpeAndEntIntroductionList.get(position).getTitle(),
                        mSpeAndEntIntroductionList.get(position).getContent(), mSpeAndEntIntroductionList.get(position).getCreateTime());
                mActivity.switchFragment(MediaPlayerFragment.newInstance(video), true);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    private void downloadIntroductionList(String apiUrl) {
        // The progress dialog shown here is hidden in onFinish below.
        showDialog();
        new ApiRequest<List<SpeAndEntIntroduction>>(apiUrl) {
            @Override
            public void onSuccess(List<SpeAndEntIntroduction> speAndEntIntroductionList) {
                // Updated in place because the adapter holds this exact list; assigning a new list
                // to the field would leave the adapter showing the old one.
                mSpeAndEntIntroductionList.clear();
                mSpeAndEntIntroductionList.addAll(speAndEntIntroductionList);
                mIntroductionAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }.showErrByToast(getContext()).get();
    }
}
