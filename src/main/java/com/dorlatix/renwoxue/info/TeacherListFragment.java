/*
 * Downloads the course teacher list and shows each teacher as a card with photo, name and five
 * labelled detail lines. onCreateView inflates once and runs init: findView sets up the list and
 * an empty view whose image reloads on tap, setAdapter binds the adapter to mTeacherList, then
 * downloadList fetches the data. A successful download replaces mTeacherList's contents in place
 * and refreshes the list. Rows cycle through four background and label-colour pairs by position.
 * Tapping a row opens TeacherInfoDialog for that teacher.
 */
package com.dorlatix.renwoxue.info;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.TeacherList;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class TeacherListFragment extends BaseFragment {
    private View mRootView;
    private ListView mListView;
    private ListViewAdapter mListViewAdapter;
    private ArrayList<TeacherList> mTeacherList;
    /**
     * Parallel to colorString: index i pairs a background with its label colour. Both arrays have
     * four entries, matching the position % 4 in getView.
     */
    private int[] backgroundId = {R.drawable.bg_info_teacher_list_green, R.drawable.bg_info_teacher_list_blue, R.drawable.bg_info_teacher_list_red, R.drawable.bg_info_teacher_list_yellow};
    private String[] colorString = {"#c6ebb9", "#d6deff", "#ffd6e2", "#ffebbc"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //使用缓存
        if (mRootView != null) {
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.fragment_teacher_list, container, false);
            init();
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("课程教师");
    }

    /**
     * 初始化各模块
     */
    private void init() {
        findView();                 //绑定控件
        setAdapter();               //设置适配器
        downloadList();
    }

    /**
     * 绑定控件
     */
    private void findView() {
        mListView = (ListView) mRootView.findViewById(R.id.info_teacher_list_view);
        // Layout the ListView shows in place of the rows while the adapter has no items, such as
        // before the first download succeeds.
        View empty = mRootView.findViewById(R.id.layout_info_teacher_empty);
        ImageView iv = (ImageView) empty.findViewById(R.id.iv_layout_empty_view);
        TextView tv = (TextView) empty.findViewById(R.id.tv_layout_empty_view);
        tv.setTextColor(getResources().getColor(R.color.theme_color_dark));
        tv.setText("点击重新加载");
        // Tapping the empty view's image repeats the download, which matches the reload text set
        // just above.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadList();
            }
        });
        // The ListView switches between the empty view and its rows on its own whenever the
        // adapter's item count changes.
        mListView.setEmptyView(empty);
    }


    /**
     * ListView设置适配器
     */
    private void setAdapter() {
        // ArrayAdapter keeps this list object as its data, so the clear and addAll in downloadList
        // change what the list shows.
        mTeacherList = new ArrayList<TeacherList>();
        mListViewAdapter = new ListViewAdapter(getActivity(), mTeacherList);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * 加载数据
     */
    private void downloadList() {
        // The progress dialog is hidden in onFinish; downloadList can run several times through
        // the empty view's reload tap.
        showDialog();
        new ApiRequest<List<TeacherList>>(ApiURL.API_INFO_COURSE_TEACHER) {
            @Override
            public void onSuccess(List<TeacherList> teacherLists) {
                // Cleared first so a reload replaces the teachers instead of adding them after the
                // old ones.
                mTeacherList.clear();
                mTeacherList.addAll(teacherLists);
                mListViewAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }.showErrByToast(getContext()).get();
    }

    /**
     * ListView中每个item的点击事件
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ListView has no header rows, so the click position is the index into
            // mTeacherList.
            TeacherInfoDialog teacherInfoDialog = new TeacherInfoDialog(getActivity(), mTeacherList.get(position).getImgUrl(),
                    mTeacherList.get(position).getName(), mTeacherList.get(position).getIntroduction());
            teacherInfoDialog.show();
        }
    }

    /**
     * ListView的适配器，用于加载教师列表中的数据
     */
    private class ListViewAdapter extends ArrayAdapter<TeacherList> {
        public ListViewAdapter(Context context, ArrayList<TeacherList> teacherLists) {
            // Layout resource 0 because getView inflates each row itself.
            super(context, 0, teacherLists);
        }

        /**
         * 适配器的实现
         * 使用ViewHolder复用控件
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            //复用holder
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_info_teacher_list_view, null);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_info_teacher);
                viewHolder.headPhotoSv = (SimpleDraweeView) convertView.findViewById(R.id.sv_item_info_teacher_head_photo);
                viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_item_info_teacher_name);
                viewHolder.phoneTV = (TextView) convertView.findViewById(R.id.tv_item_info_teacher_phone);
                viewHolder.emailTV = (TextView) convertView.findViewById(R.id.tv_item_info_teacher_email);
                viewHolder.professionTV = (TextView) convertView.findViewById(R.id.tv_item_info_teacher_profession);
                viewHolder.workTimeTV = (TextView) convertView.findViewById(R.id.tv_item_info_teacher_workTime);
                viewHolder.addressTV = (TextView) convertView.findViewById(R.id.tv_item_info_teacher_address);
                // The tag carries the holder, so recycled rows skip the eight findViewById
                // lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //fill view
            TeacherList teacherList = getItem(position);
            viewHolder.headPhotoSv.setImageURI(Uri.parse(teacherList.getImgUrl()));
            viewHolder.nameTV.setText(teacherList.getName());
            // position % 4 picks the style. For example, row 5 gives 5 % 4 = 1, the blue
            // background with label colour "#d6deff", and row 8 gives 0, green again.
            setStringAndColor(viewHolder.phoneTV, viewHolder.emailTV, viewHolder.professionTV, viewHolder.workTimeTV, viewHolder.addressTV, viewHolder.linearLayout, teacherList, backgroundId[position % 4], colorString[position % 4]);

            return convertView;
        }


        class ViewHolder {
            LinearLayout linearLayout;
            SimpleDraweeView headPhotoSv;
            TextView nameTV;
            TextView phoneTV;
            TextView emailTV;
            TextView professionTV;
            TextView workTimeTV;
            TextView addressTV;
        }
    }

    /**
     * Builds each detail line as HTML, with the label in the row's colour and the value in white
     * (#ffffff). For row 2 the phone line reads "电话号码：" in "#ffd6e2" followed by the number in
     * white. The card background is then set from the drawable id passed in.
     */
    private void setStringAndColor(TextView phoneTV, TextView emailTV, TextView professionTV, TextView workTimeTV, TextView addressTV, LinearLayout linearLayout, TeacherList teacherList, int backgroundId, String colorString) {
        phoneTV.setText(Html.fromHtml("<font color=\"" + colorString + "\">电话号码：</font><font color=\"#ffffff\">" + teacherList.getPhone()));
        emailTV.setText(Html.fromHtml("<font color=\"" + colorString + "\">邮箱：</font><font color=\"#ffffff\"> " + teacherList.getEmail()));
        professionTV.setText(Html.fromHtml("<font color=\"" + colorString + "\">职称：</font><font color=\"#ffffff\"> " + teacherList.getProfession()));
        workTimeTV.setText(Html.fromHtml("<font color=\"" + colorString + "\">办公时间：</font><font color=\"#ffffff\"> " + teacherList.getWorkTime()));
        addressTV.setText(Html.fromHtml("<font color=\"" + colorString + "\">办公地址：</font><font color=\"#ffffff\"> " + teacherList.getAddress()));
        linearLayout.setBackgroundDrawable(getResources().getDrawable(backgroundId));
    }
}
