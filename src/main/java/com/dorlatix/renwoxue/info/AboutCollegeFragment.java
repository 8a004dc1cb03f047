/*
 * Shows a numbered list of titled entries fetched from ApiURL.API_INFO_ABOUT_SCHOOL. onCreateView
 * inflates the layout once and caches it, so init, which finds the views, attaches the adapter and
 * starts the download, runs only on the first call. The download shows a dialog, replaces the
 * adapter contents on success and hides the dialog in onFinish. While the list has no entries its
 * empty view is shown, and tapping that view's image starts the download again.
 */
package com.dorlatix.renwoxue.info;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.AboutCollege;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.ui.AutoAlignTextView;

import java.util.ArrayList;

public class AboutCollegeFragment extends BaseFragment {

    private View mRootView;
    private ListViewAdapter mListViewAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached root keeps the loaded list and avoids a second download when the
        // view is requested again.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_info_college, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("关于学校");
    }

    private void init() {
        findView();
        setAdapter();
        downloadCollegeList();
    }

    private void findView() {
        mListView = (ListView) mRootView.findViewById(R.id.lv_info_college);
        View empty = mRootView.findViewById(R.id.layout_info_college_empty);
        ImageView imageView = (ImageView) empty.findViewById(R.id.iv_layout_empty_view);
        TextView textView = (TextView) empty.findViewById(R.id.tv_layout_empty_view);
        textView.setTextColor(getResources().getColor(R.color.theme_color_dark));
        textView.setText("点击重新加载");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCollegeList();
            }
        });
        // The empty view shows whenever the adapter holds no items, both while the first download
        // runs and after one that yields nothing, offering the retry tap.
        mListView.setEmptyView(empty);
    }

    private void setAdapter() {
        mListViewAdapter = new ListViewAdapter(getActivity());
        mListView.setAdapter(mListViewAdapter);
    }

    private void downloadCollegeList() {
        showDialog();
        new ApiRequest<ArrayList<AboutCollege>>(ApiURL.API_INFO_ABOUT_SCHOOL) {
            @Override
            public void onSuccess(ArrayList<AboutCollege> aboutColleges) {
                // Clearing first means a retry replaces the old entries instead of appending
                // duplicates.
                mListViewAdapter.clear();
                mListViewAdapter.addAll(aboutColleges);
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }.showErrByToast(getContext()).get();
    }


    private class ListViewAdapter extends ArrayAdapter<AboutCollege> {

        public ListViewAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default view creation.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the views stored in its tag, so findViewById only runs when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_info_college_list, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTV = (TextView) convertView.findViewById(R.id.tv_item_info_college_title);
                viewHolder.contentTV = (AutoAlignTextView) convertView.findViewById(R.id.tv_item_info_college_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AboutCollege aboutCollege = getItem(position);
            // Numbering is position + 1, so the first entry reads "1、" followed by its title.
            viewHolder.titleTV.setText((position + 1) + "、" + aboutCollege.getTitle());
            viewHolder.contentTV.setText(aboutCollege.getContent());
            return convertView;
        }

        class ViewHolder {
            TextView titleTV;
            AutoAlignTextView contentTV;
        }
    }
}
