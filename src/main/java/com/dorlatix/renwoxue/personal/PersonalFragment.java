/*
 * Shows the signed-in user's avatar, nickname and class in a header above a five-row menu that
 * opens other screens. onCreateView inflates once and runs init, which finds the views, attaches
 * an empty adapter, registers the login receiver and loads the user, then fills the menu rows. The
 * header is redrawn from MainApplication's stored user on every onResume, on each "login_success"
 * broadcast, and after a login started here succeeds. The receiver field doubles as a flag: it is
 * null after unregistering, and onCreateView uses that to register again, while onDestroyView and
 * onDestroy both unregister it.
 */
package com.dorlatix.renwoxue.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.UserInfo;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.ui.ScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal-center tab: a header with avatar, name and class, plus a fixed settings list. The root
 * view is kept across view re-creation, so the views are set up once per kept root view; the login
 * receiver is registered again each time the view is created.
 */
public class PersonalFragment extends BaseFragment {
    /**
     * Non-null after the first onCreateView; later calls return this same view instead of
     * inflating again.
     */
    private View mRootView;

    private ScrollListView mListView;
    private SimpleDraweeView mHeadPhotoSV;
    private TextView mNameTV;
    private TextView mGradeTV;

    private ListAdapter mListAdapter;

    /**
     * Null whenever no receiver is registered; unRegisterReceiver and onCreateView both depend on
     * that.
     */
    private LoginBroadcastReceiver mLoginBroadcastReceiver;

    /**
     * Overwritten by refreshView with MainApplication's stored user, so it reflects the
     * application's state rather than a value kept here.
     */
    private UserInfo mUserInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 复用已创建的根视图，只在第一次创建时初始化
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_personal, container, false);
            // init needs mRootView set, since every view lookup goes through it.
            init();
        } else if (mLoginBroadcastReceiver == null) {
            // onDestroyView unregistered the receiver; the kept root view needs it again
            mLoginBroadcastReceiver = new LoginBroadcastReceiver();
            // The filter matches only the "login_success" action, the same one loadUserInfoData
            // registers for.
            getActivity().registerReceiver(mLoginBroadcastReceiver, new IntentFilter("login_success"));
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header each time the tab comes back, so changes made on other screens show
        // up.
        refreshView();
    }

    private void init() {
        // Views must be found first: the adapter setup needs mListView, and the login callback's
        // refreshView needs the header views.
        findByView();

        setAdapterAndListener();

        loadUserInfoData();

        // Rows are filled after the adapter exists, since loadItemData writes into mListAdapter.
        loadItemData();
    }

    private void findByView() {
        mListView = (ScrollListView) mRootView.findViewById(R.id.lv_personal_setting);
        mHeadPhotoSV = (SimpleDraweeView) mRootView.findViewById(R.id.iv_personal_head_photo);
        mNameTV = (TextView) mRootView.findViewById(R.id.tv_personal_name);
        mGradeTV = (TextView) mRootView.findViewById(R.id.tv_personal_grade);
        mHeadPhotoSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user-info screen opens only when checkLogin(true) returns true.
                if(checkLogin(true)) {
                    Intent infoIntent = new Intent(getActivity()
                            , BaseActivity.class);
                    // BaseActivity gets the fragment to show as its class name under
                    // "fragment_name", the same contract jumpToFragment uses.
                    infoIntent.putExtra("fragment_name", UserInfoFragment.class.getName());
                    startActivity(infoIntent);
                }
            }
        });
    }

    private void setAdapterAndListener() {
        // Starts with an empty list; loadItemData supplies the rows later.
        mListAdapter = new ListAdapter(getActivity(), new ArrayList<ListViewItem>());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new ListViewListener());
    }

    private void loadItemData() {
        // Row order is the contract with ListViewListener: index 0 is scores through index 4 help,
        // so reordering here means changing its switch cases too.
        ArrayList<ListViewItem> listViewItems = new ArrayList<>();
        listViewItems.add(new ListViewItem("我的成绩", R.mipmap.icon_personal_score));
        listViewItems.add(new ListViewItem("申请课程", R.mipmap.icon_personal_change_grade));
        listViewItems.add(new ListViewItem("关于软件", R.mipmap.icon_personal_about));
        listViewItems.add(new ListViewItem("设置", R.mipmap.icon_personal_setting));
        listViewItems.add(new ListViewItem("帮助", R.mipmap.icon_personal_help));

        // Clearing before adding replaces the rows instead of appending, so calling this twice
        // still leaves five rows.
        mListAdapter.clear();
        mListAdapter.addAll(listViewItems);
        mListAdapter.notifyDataSetChanged();
    }

    private void jumpToFragment(Class<?> clazz) {
        Intent intent = new Intent(getActivity()
                , BaseActivity.class);
        intent.putExtra("fragment_name", clazz.getName());
        startActivity(intent);
    }



    /* 个人中心的数据获取 */
    private void loadUserInfoData() {
        // Registered before the login check, so a broadcast sent while the login runs is still
        // received.
        mLoginBroadcastReceiver = new LoginBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        getActivity().registerReceiver(mLoginBroadcastReceiver, intentFilter);

        if(!checkLogin()) {
            // When not logged in, a login is started with a callback that redraws the header once
            // it succeeds.
            LoginFragment.login(new LoginFragment.LoginCallbackImpl() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    super.onSuccess(userInfo);
                    mUserInfo = userInfo;
                    refreshView();
                }
            });
        }else {
            // Already logged in: take the stored user; the header itself is drawn later by
            // onResume.
            mUserInfo = MainApplication.getApp().getUserInfo();
        }
    }

    /* 刷新界面头部主界面 */
    private void refreshView() {
        // Always re-reads the stored user, so whatever mUserInfo held before is replaced.
        mUserInfo = MainApplication.getApp().getUserInfo();
        if (mUserInfo != null) {
            mLog.d(" mUserInfo is not null");
            // A missing avatar falls back to the same bundled image used when logged out.
            if (mUserInfo.getAvatar() == null) {
                mHeadPhotoSV.setImageURI(Uri.parse("res:// /2130903067"));
            } else {
                mHeadPhotoSV.setImageURI(Uri.parse(mUserInfo.getAvatar()));
            }
            mNameTV.setText(mUserInfo.getNickname());
            // A class id of 0 means no class, and the grade text is hidden as when logged out.
            if (mUserInfo.getClassId() != 0) {
                mGradeTV.setText(mUserInfo.getClassName());
                mGradeTV.setVisibility(View.VISIBLE);
            } else {
                mGradeTV.setVisibility(View.INVISIBLE);
            }
        } else {
            mLog.d(" mUserInfo is null");
            // Logged out: the name slot becomes a "登录" prompt and the class line is hidden but
            // keeps its space (INVISIBLE, not GONE).
            mHeadPhotoSV.setImageURI(Uri.parse("res:// /2130903067"));
            mNameTV.setText("登录");
            mGradeTV.setVisibility(View.INVISIBLE);
        }
    }

    private void unRegisterReceiver() {
        // The null check and reset make repeated calls a no-op: onDestroyView clears the field, so
        // the later call from onDestroy does nothing.
        if (mLoginBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mLoginBroadcastReceiver);
            mLoginBroadcastReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private class ListViewListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Positions follow loadItemData's order; the first two rows require login, the last
            // three open without it, and any other position does nothing.
            switch (position) {
                case 0: // 我的成绩
                    if(checkLogin(true)) {
                        jumpToFragment(MyScoreFragment.class);
                    }
                    break;
                case 1: // 申请课程
                    if (checkLogin(true)) {
                        jumpToFragment(SetCourseFragment.class);
                    }
                    break;
                case 2: // 关于软件
                    jumpToFragment(AboutFragment.class);
                    break;
                case 3: // 设置
                    jumpToFragment(SettingFragment.class);
                    break;
                case 4: // 帮助
                    jumpToFragment(HelpFragment.class);
                    break;
            }
        }
    }


    /* 广播：登陆 */
    class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "login_success" action redraws the header; refreshView then reads the user
            // from MainApplication itself.
            if (intent.getAction().equals("login_success")) {
                mLog.d("login succeed!");
                mUserInfo = MainApplication.getApp().getUserInfo();
                refreshView();
            }
        }
    }

    private class ListAdapter extends ArrayAdapter<ListViewItem> {
        public ListAdapter(Context context, List<ListViewItem> listViewItems) {
            // Layout resource 0 is passed because getView below inflates its own row layout and
            // never uses the adapter's default one.
            super(context, 0, listViewItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A fresh row is inflated only when the list has none to recycle; its child views are
            // cached in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_personal_setting, null);

                viewHolder = new ViewHolder();
                viewHolder.mIcon = (ImageView) convertView
                        .findViewById(R.id.iv_item_personal_icon);
                viewHolder.mTitleTV = (TextView) convertView
                        .findViewById(R.id.tv_item_personal_title);
                convertView.setTag(viewHolder);
            } else {
                // Recycled rows hand back their cached ViewHolder, skipping findViewById.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ListViewItem listViewItem = getItem(position);

            // Icon and title are set on every call because a recycled row still shows whatever
            // item it held before.
            viewHolder.mIcon.setImageDrawable(getResources().getDrawable(listViewItem.getIconId()));
            viewHolder.mTitleTV.setText(listViewItem.getTitle());

            return convertView;
        }

        class ViewHolder {
            ImageView mIcon;
            TextView mTitleTV;
        }
    }

    /**
     * One menu row: the title text and a drawable resource id for its icon.
     */
    class ListViewItem {
        private String title;
        private int iconId;

        public ListViewItem() {
        }

        public ListViewItem(String title, int iconId) {
            this.title = title;
            this.iconId = iconId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        @Override
        public String toString() {
            return "ListViewItem{" +
                    "title='" + title + '\'' +
                    ", iconId=" + iconId +
                    '}';
        }
    }
}
