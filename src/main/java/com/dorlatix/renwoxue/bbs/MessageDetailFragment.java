/*
 * Shows a conversation as a list of messages, each drawn with one of two row layouts chosen by the
 * message's type, along with a text field and a send button. newInstance stores two string
 * arguments that onCreate reads back. onCreateView builds the empty messages list before initView
 * wires it into MessageAdapter. The adapter uses view-type recycling, so a reused row always comes
 * from the layout its position needs, which lets getView cast the row's tag to the matching
 * holder. Type 1 rows use the my-message layout and type 2 rows the teacher-message layout.
 */
package com.dorlatix.renwoxue.bbs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Message;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.utils.DpiUtils;
import com.dorlatix.renwoxue.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View mRootView;
    private ListView lvMessage;
    private EditText etMessage;
    private Button btnSend;
    private List<Message> messages;

    /**
     * Values go into the arguments Bundle rather than fields, so they survive when the system
     * recreates the fragment through the empty constructor.
     */
    public static MessageDetailFragment newInstance(String param1, String param2) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * A public no-argument constructor is what the framework calls to recreate the fragment;
     * values then come only from the arguments.
     */
    public MessageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without newInstance, leaving both
        // params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_message_detail, container, false);
        initData();
        initView();
        return mRootView;
    }

    private void initData() {
        messages = new ArrayList<>();
    }

    private void initView() {
        lvMessage = (ListView) mRootView.findViewById(R.id.lv_message_message_detail_fragment);
        etMessage = (EditText) mRootView.findViewById(R.id.et_message_message_detail);
        btnSend = (Button) mRootView.findViewById(R.id.btn_send_message_detail);
        // The adapter is given the messages list, so initData must have run before this.
        lvMessage.setAdapter(new MessageAdapter(getActivity(), messages));
    }

    private class MessageAdapter extends ArrayAdapter<Message> {

        public MessageAdapter(Context context, List<Message> objects) {
            super(context, 0, objects);
        }

        // Item view types are the message types 1 and 2, which must stay below this count
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the message's own type, 1 or 2 for the layouts handled below, and the
            // ListView keeps a separate pool of recycled rows for each type.
            return getItem(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the holder for the current type gets assigned; the other stays null for this
            // call.
            ViewHolder1 viewHolder1 = null;
            ViewHolder2 viewHolder2 = null;
            int type = getItemViewType(position);
            if(convertView == null){

                switch (type){
                    case 1 :
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message_my_message, parent, false);
                        viewHolder1 = new ViewHolder1();
                        viewHolder1.tvName = (TextView) convertView.findViewById(R.id.tv_message_creator_item_message_my_message);
                        viewHolder1.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_message_time_item_message_my_message);
                        viewHolder1.tvMessage = (TextView) convertView.findViewById(R.id.tv_my_message_item_message_my_message);
                        viewHolder1.ivAvatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_my_avatar_item_message_my_message);
                        // Caps the text width at the screen width less dipTopx(130); if getWidth
                        // gives 1080 and dipTopx(130) gives 390, the limit is 690.
                        viewHolder1.tvMessage.setMaxWidth(DpiUtils.getWidth() - DpiUtils.dipTopx(130));
                        convertView.setTag(viewHolder1);
                        break;
                    case 2:
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message_teacher_message, parent, false);
                        viewHolder2 = new ViewHolder2();
                        viewHolder2.tvName = (TextView) convertView.findViewById(R.id.tv_message_creator_item_message_teacher_message);
                        viewHolder2.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_message_time_item_message_teacher_message);
                        viewHolder2.tvMessage = (TextView) convertView.findViewById(R.id.tv_teacher_message_item_message_teacher_message);
                        viewHolder2.ivAvatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_teacher_avatar_item_message_teacher_message);
                        viewHolder2.tvMessage.setMaxWidth(DpiUtils.getWidth() - DpiUtils.dipTopx(130));
                        convertView.setTag(viewHolder2);
                        break;
                }
            }else{
                // A recycled row comes from the same type's pool, so its tag already holds the
                // matching holder class.
                switch (type){
                    case 1 :
                        viewHolder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case 2:
                        viewHolder2 = (ViewHolder2) convertView.getTag();
                        break;
                }
            }

            Message m = getItem(position);
            switch (type){
                case 1 :
                    viewHolder1.tvName.setText(m.getCreator());
                    // Prefixing "" turns a null result into the text "null" rather than passing
                    // null on.
                    String timeStr = "" + TimeUtils.showTime(m.getTime());
                    viewHolder1.tvCreateTime.setText(timeStr);
                    String contentStr = "" + m.getContent();
                    // Html.fromHtml renders markup in the content as styled text instead of
                    // showing the tags.
                    viewHolder1.tvMessage.setText(Html.fromHtml(contentStr));
                    viewHolder1.ivAvatar.setImageURI(Uri.parse(m.getAvatar()));
                    break;
                case 2:
                    // Mirrors the type 1 branch against the teacher layout's views.
                    viewHolder2.tvName.setText(m.getCreator());
                    String timeStr2 = "" + TimeUtils.showTime(m.getTime());
                    viewHolder2.tvCreateTime.setText(timeStr2);
                    String contentStr2 = "" + m.getContent();
                    viewHolder2.tvMessage.setText(Html.fromHtml(contentStr2));
                    viewHolder2.ivAvatar.setImageURI(Uri.parse(m.getAvatar()));
                    break;
            }
            return convertView;
        }


        /**
         * Two holder classes with the same fields keep the two layouts apart, each filled from its
         * own layout's view ids.
         */
        private class ViewHolder1 {
            SimpleDraweeView ivAvatar;
            TextView tvName;
            TextView tvCreateTime;
            TextView tvMessage;
        }
        private class ViewHolder2 {
            SimpleDraweeView ivAvatar;
            TextView tvName;
            TextView tvCreateTime;
            TextView tvMessage;
        }
    }
}
