/*
 * Shows a list of teachers, each row with an avatar, a name and an optional tag label. initData
 * creates an empty teachers list and initView hands that same list to the adapter, so initData
 * must run first. Rows appear only as that list gains items and the adapter is told of the change.
 */
package com.dorlatix.renwoxue.bbs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Teacher;
import com.dorlatix.renwoxue.frame.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageBoardFragment extends BaseFragment {

    private View mRootView;
    private ListView lvTeachers;
    /**
     * Backing list for TeachersAdapter, passed to it in initView.
     */
    private List<Teacher> teachers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_message_board, container, false);
        initData();
        initView();
        return mRootView;
    }

    private void initData() {
        teachers = new ArrayList<>();
    }

    private void initView() {
        lvTeachers = (ListView) mRootView.findViewById(R.id.lv_teachers_message_board_fragment);
        lvTeachers.setAdapter(new TeachersAdapter(getActivity(), teachers));
    }

    private class TeachersAdapter extends ArrayAdapter<Teacher> {
        public TeachersAdapter(Context context, List<Teacher> teachers) {
            // Resource id 0 is passed since getView inflates item_message_board itself.
            super(context, 0, teachers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message_board, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_teacher_avatar_item_message_board);
                viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag_item_message_board);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_teacher_name_item_message_board);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Teacher item = getItem(position);
            // The drawee view loads the avatar from the URI parsed out of the teacher's avatar
            // string.
            Uri uri = Uri.parse(item.getAvatar());
            viewHolder.avatarView.setImageURI(uri);
            viewHolder.tvName.setText(item.getName());
            // The tag shows only for marked teachers. Otherwise GONE hides it, which also clears a
            // tag left on a recycled row and removes its space from the layout.
            if(item.isMark()){
                viewHolder.tvTag.setText(item.getTag());
                viewHolder.tvTag.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tvTag.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            SimpleDraweeView avatarView;
            TextView tvName;
            TextView tvTag;
        }
    }
}
