/*
 * Shows the logged-in user's profile as an avatar plus eight title/value rows built from the app's
 * cached UserInfo, and opens an editing screen when a row is tapped, chosen by its position.
 * Tapping the avatar starts a chain through onActivityResult: a gallery pick returns with
 * REQUEST_PICK, a square crop into app storage returns with REQUEST_CROP, and the cropped file is
 * shown and uploaded with the login cookie. The logout button clears the login and leaves the
 * screen. The row order set in loadUserInfoData must match the positions handled in
 * ListViewListener.
 */
package com.dorlatix.renwoxue.personal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.HomeFragment;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.UserInfo;
import com.dorlatix.renwoxue.entity.UserInfoList;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.dorlatix.renwoxue.frame.network.HttpUtil;
import com.dorlatix.renwoxue.frame.ui.ScrollListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了个人信息页面对应视图，包括listView，headerView，item_user_info
 * 注册了ListViewListener，在ListViewItem被点击时调用<p>
 * ListViewAdapter中主要对视图调用通用方法，实现封装<p>
 * 包含从相册获取图片，剪裁，上传图片<p>
 */
@SuppressWarnings("FieldCanBeLocal")
public class UserInfoFragment extends BaseFragment
        implements View.OnClickListener, View.OnTouchListener {

    /**
     * Output of the last successful crop; handleCrop sets it before upLoadPicture reads its path.
     */
    private Uri uri;

    private View mRootView;

    private SimpleDraweeView mHeadPhotoSW;
    private ScrollListView mUserInfoListView;
    private ListAdapter mListAdapter;
    private List<UserInfoList> mUserInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_userinfo, container, false);

        init();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("个人信息");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick result is only acted on with RESULT_OK, while a crop result is passed on with any
        // code so handleCrop can tell success from error.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void init() {
        findView();
        setOnListener();
        setAdapter();
        loadUserInfoData();
    }

    private void findView() {
        mHeadPhotoSW = (SimpleDraweeView) mRootView.findViewById(R.id.sv_userinfo_head_photo);
        mUserInfoListView = (ScrollListView) mRootView.findViewById(R.id.lv_userinfo_list);
    }

    private void setOnListener() {
        mRootView.findViewById(R.id.ll_userinfo_head_photo).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_userinfo_logout).setOnClickListener(this);
        // The logout button also gets a touch listener for a press animation; onTouch returns
        // false so the click is still delivered.
        mRootView.findViewById(R.id.btn_userinfo_logout).setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_userinfo_head_photo:
                pickImage();
                break;
            case R.id.btn_userinfo_logout:
                // Clears the login, leaves this screen, tells HomeFragment a new login is needed,
                // and broadcasts "login_success" so receivers can refresh.
                LoginFragment.logout();
                mActivity.goBack();
                showToast("注销成功！");
                HomeFragment.setReLogin(true);
                getActivity().sendBroadcast(new Intent("login_success"));
                break;
        }
    }

    private class ListViewListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order rows are added in loadUserInfoData. Phone, nickname, name
            // and sex pass their position to AlterFragment. Position 2, the student number, has no
            // case, so tapping it does nothing.
            switch (position) {
                case 0: // 手机
                case 1: // 昵称
                case 3: // 姓名
                case 5: // 性别
                    mActivity.switchFragment(AlterFragment.newInstance(position), true);
                    break;
                case 4: // 班级
                    mActivity.switchFragment(new SetCourseFragment(), true);
                    break;
                case 6: // 邮箱
                    mActivity.switchFragment(VerifyEmailFragment.newInstance(VerifyEmailFragment.TYPE_EMAIL_BINDING), true);
                    break;
                case 7: // 修改密码
                    mActivity.switchFragment(new AlterPasswordFragment(), true);
                    break;
            }
        }
    }

    private void setAdapter() {
        mUserInfoList = new ArrayList<>();
        mListAdapter = new ListAdapter(getActivity(), mUserInfoList);
        mUserInfoListView.setAdapter(mListAdapter);
        mUserInfoListView.setOnItemClickListener(new ListViewListener());
    }

    private void loadUserInfoData() {
        UserInfo userInfo = MainApplication.getApp().getUserInfo();
        // With no avatar URL, a fixed resource URI is shown instead.
        if (userInfo.getAvatar() == null) {
            mHeadPhotoSW.setImageURI(Uri.parse("res:// /2130903067"));
        } else {
            mHeadPhotoSW.setImageURI(Uri.parse(userInfo.getAvatar()));
        }

        // Missing fields show a placeholder: "未填写" for editable fields, "无" for student number and
        // class, and "未绑定" for email. The password row has an empty value.
        mUserInfoList.add(new UserInfoList("手机", userInfo.getPhone() == null ? "未填写" : userInfo.getPhone()));
        mUserInfoList.add(new UserInfoList("昵称", userInfo.getNickname() == null ? "未填写" : userInfo.getNickname()));
        mUserInfoList.add(new UserInfoList("学号", userInfo.getNumber() == null ? "无" : userInfo.getNumber()));
        mUserInfoList.add(new UserInfoList("姓名", userInfo.getName() == null ? "未填写" : userInfo.getName()));
        mUserInfoList.add(new UserInfoList("班级", userInfo.getClassName() == null ? "无" : userInfo.getClassName()));
        mUserInfoList.add(new UserInfoList("性别", userInfo.getSex() == null ? "未填写" : userInfo.getSex()));
        mUserInfoList.add(new UserInfoList("邮箱", userInfo.getEmail() == null ? "未绑定" : userInfo.getEmail()));
        mUserInfoList.add(new UserInfoList("修改密码", ""));

        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The view shrinks to 95% and back within 100 ms when pressed.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(100).start();
                break;
        }
        return false;
    }

    /**
     * 对应状态更新ListItem
     *
     * @param position     需要更新的位置
     * @param userInfoList 包装了要更新的数据
     */
    private void update(int position, UserInfoList userInfoList) {
        // Replaces the row in place so other rows keep their indexes; position must be from 0 to
        // size-1, or remove throws IndexOutOfBoundsException.
        mUserInfoList.remove(position);
        mUserInfoList.add(position, userInfoList);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * ListViewAdapter
     */
    private class ListAdapter extends ArrayAdapter<UserInfoList> {

        public ListAdapter(Context context, List<UserInfoList> userInfoLists) {
            // Layout id 0 is passed because getView inflates its own row layout.
            super(context, 0, userInfoLists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A row is inflated once and its TextViews are cached in a ViewHolder in the tag;
            // recycled views reuse the holder and skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_user_info, null);

                viewHolder = new ViewHolder();
                viewHolder.mTitleTV = (TextView) convertView.findViewById(R.id.tv_item_user_info_title);
                viewHolder.mValueTV = (TextView) convertView.findViewById(R.id.tv_item_user_info_value);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UserInfoList userInfoList = getItem(position);
            viewHolder.mTitleTV.setText(userInfoList.getTitle());
            viewHolder.mValueTV.setText(userInfoList.getValue());

            return convertView;
        }

        class ViewHolder {
            TextView mTitleTV;
            TextView mValueTV;
        }
    }

    /**
     * 启动系统图库获取图片
     */
    private void pickImage() {
        // Accepts any image type; the result comes back in onActivityResult with REQUEST_PICK.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, Crop.REQUEST_PICK);
    }

    /**
     * 裁剪图片
     *
     * @param source 要裁剪的原图url
     */
    private void beginCrop(Uri source) {
        // The crop always writes to the same "picture" file in the app's files directory, so each
        // crop overwrites the last one. An aspect of 1 by 1 gives a square.
        Uri outputUri = Uri.fromFile(new File(getActivity().getFilesDir(), "picture"));
        Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
        cropIntent.setData(source);
        cropIntent.putExtra("output", outputUri);
        cropIntent.putExtra("aspect_x", 1);
        cropIntent.putExtra("aspect_y", 1);
        startActivityForResult(cropIntent, Crop.REQUEST_CROP);
    }

    /**
     * 裁剪完成，如果成功则上传图片
     *
     * @param resultCode 结果码
     * @param result     intent
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // The cropped image is shown at once from the local file, before the upload finishes.
            uri = Crop.getOutput(result);
            mHeadPhotoSW.setImageURI(uri);
            upLoadPicture();
        } else if (resultCode == Crop.RESULT_ERROR) {
            mLog.d(Crop.getError(result).getMessage());
        }
    }

    /**
     * 上传图片至服务器
     */
    private void upLoadPicture() {
        // The path is a file path because the output URI was built with Uri.fromFile.
        File image = new File(uri.getPath());
        RequestParams params = new RequestParams();
        try {
            params.put("file", image);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = HttpUtil.getClient();
        // The login cookie is added as a header on the client returned by HttpUtil.getClient, so
        // the server can identify the user.
        client.addHeader("Cookie", MainApplication.getApp().getLoginCookie());
        client.post(ApiURL.getUrl(ApiURL.API_UPLOAD_AVATAR), params,
                new HttpUtil.BaseResponseHandler(getActivity(), "正在上传") {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Stores the returned avatar URL in the cached user info; if "avatar"
                            // is absent the exception is printed and the toast still shows.
                            MainApplication.getApp().getUserInfo().setAvatar(response.getString("avatar"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success or failure is decided by whether the response text contains
                        // "errcode".
                        if (response.toString().contains("errcode")) {
                            showToast("上传失败");
                        } else {
                            showToast("上传成功");
                        }

                    }
                });
    }
}
