/*
 * Shows the study materials of one knowledge point. The factory packs the knowledge id, section
 * name and knowledge name into arguments, and onCreate reads them back. onCreateView builds the
 * list and starts one download keyed by the id. The response replaces the adapter's contents, and
 * each row shows a title, text and an optional image that opens in an ImageViewer when tapped. The
 * root view is kept in a field, so inflation and the download happen once per fragment instance
 * rather than on every view rebuild.
 */
package com.dorlatix.renwoxue.learning.classroom;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Datum;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.learning.classroom.view.ImageViewer;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 网上教室：知识点的资料
 */
public class ClassroomFragment extends BaseFragment {
    /**
     * Argument keys; newInstance writes and onCreate reads with these same keys, so both must
     * change together.
     */
    private static final String ARG_PARAM1 = "knowledgeId"; // 知识点ID

    private static final String ARG_PARAM2 = "sectionName"; // 章节名

    private static final String ARG_PARAM3 = "knowledgeName"; // 知识点名

    private int mKnowledgeId;

    private String mSectionName;

    private String mKnowledgeName;

    private View mRootView;

    private ListViewAdapter mListViewAdapter;

    public ClassroomFragment() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the constructor so the values travel in the arguments Bundle, which the
     * fragment keeps when it is recreated.
     */
    public static ClassroomFragment newInstance(int knowledgeId, String sectionName, String knowledgeName) {
        ClassroomFragment fragment = new ClassroomFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, knowledgeId);
        args.putString(ARG_PARAM2, sectionName);
        args.putString(ARG_PARAM3, knowledgeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id stays 0 and both names stay null, so the download is sent with
        // id 0.
        if (getArguments() != null) {
            mKnowledgeId = getArguments().getInt(ARG_PARAM1);
            mSectionName = getArguments().getString(ARG_PARAM2);
            mKnowledgeName = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 视图重建时沿用已加载的资料
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_classroom, container, false);

        ((TextView) mRootView.findViewById(R.id.tv_classroom_section)).setText(mSectionName);

        // The adapter must exist before downloadData runs, because the success callback fills it.
        mListViewAdapter = new ListViewAdapter(getActivity());
        ((ListView) mRootView.findViewById(R.id.lv_classroom_datum)).setAdapter(mListViewAdapter);

        downloadData();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle(mKnowledgeName);
    }

    /**
     * 数据下载
     */
    private void downloadData() {
        // The progress dialog opened here is closed in onFinish.
        showDialog();

        new ApiRequest<ArrayList<Datum>>(ApiURL.API_LEARNING_DATUM_LIST) {
            @Override
            protected void onSuccess(ArrayList<Datum> datumArrayList) {
                // An empty result still clears the list below, so old rows never stay on screen
                // next to the toast.
                if (datumArrayList.isEmpty()) {
                    showToast("暂无相关资料");
                }
                // Clearing first makes a reload replace the rows instead of appending to them.
                mListViewAdapter.clear();
                mListViewAdapter.addAll(datumArrayList);
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }.showErrByToast(getContext()).addParam("id", mKnowledgeId).get();
    }

    private class ListViewAdapter extends ArrayAdapter<Datum> {

        public ListViewAdapter(Context context) {
            // getView inflates its own row layout
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
            // tag, while a reused row gets its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_classroom_datum, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTV = (TextView) convertView.findViewById(R.id.tv_item_classroom_datum_title);
                viewHolder.contentTV = (TextView) convertView.findViewById(R.id.tv_item_classroom_datum_content);
                viewHolder.imageSV = (SimpleDraweeView) convertView.findViewById(R.id.sv_item_classroom_datum_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Datum datum = getItem(position);
            viewHolder.titleTV.setText(datum.getTitle());
            viewHolder.contentTV.setText(datum.getContent());
            // 没有图片时隐藏；点击图片放大查看
            if (TextUtils.isEmpty(datum.getImageUrl())) {
                viewHolder.imageSV.setVisibility(View.GONE);
                // The listener is cleared as well, so a recycled row that once showed an image
                // cannot open that old image.
                viewHolder.imageSV.setOnClickListener(null);
            } else {
                viewHolder.imageSV.setVisibility(View.VISIBLE);
                viewHolder.imageSV.setImageURI(Uri.parse(datum.getImageUrl()));
                viewHolder.imageSV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // datum is captured for each binding, so the viewer opens the URL of the
                        // row as it is currently bound.
                        new ImageViewer(getActivity(), datum.getImageUrl()).show();
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the three row views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            TextView titleTV;
            TextView contentTV;
            SimpleDraweeView imageSV;
        }
    }
}
