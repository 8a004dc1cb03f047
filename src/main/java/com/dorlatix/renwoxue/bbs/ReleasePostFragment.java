/*
 * Lets the user write a new post with a title, text and up to three gallery pictures, then
 * publishes it to a board. Pressing publish runs upLoadPicture, which checks the input and uploads
 * the picked files one per request, in order. Each returned URL is kept in mContentImgList, and
 * the method calls itself for the next file; after the last upload, releasePost sends the post
 * with the URLs joined by ';'. mImgList holds the picked local paths and backs the grid adapter,
 * while imgNum and mContentImgList carry upload progress between callbacks. On success it marks
 * PostsFragment to reload and goes back; leaving through back or the back view first asks for
 * confirmation.
 */
package com.dorlatix.renwoxue.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.network.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖
 */
public class ReleasePostFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PLATE_ID = "plateId";
    /**
     * Request code for the picker; onActivityResult handles only this code.
     */
    private static final int REQUEST_IMAGE = 1;
    private EditText mEtTitle;
    private EditText mEtContent;
    private MyGridImgAdapter mMyGridImgAdapter;
    /**
     * Local paths of the picked images. The grid adapter shows them, and the picker receives them
     * as its default selection.
     */
    private ArrayList<String> mImgList;
    private GridView mGvAddImg;
    private View mRootView;
    private String mPlateId;
    /**
     * Server URLs returned by the uploads, in upload order; releasePost joins them into one
     * string.
     */
    private ArrayList<String> mContentImgList;


    /**
     * Index of the next picture to upload. It walks mImgList one file per request and is reset to
     * 0 when an upload fails and in releasePost's onFinish.
     */
    private int imgNum = 0;

    /**
     * Stores the board id in the arguments so that onCreate can read it back, including after the
     * fragment is re-created.
     */
    public static ReleasePostFragment newInstance(String id) {
        ReleasePostFragment fragment = new ReleasePostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PLATE_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlateId = getArguments().getString(ARG_PLATE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_release_post, container, false);
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("发表贴子");
        mActivity.getRightText().setText("发布");
        // Publishing starts with the picture upload; with no pictures, upLoadPicture goes straight
        // to releasePost.
        mActivity.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upLoadPicture(mImgList);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart and replaced in onStop, so the back view asks for confirmation only while
        // this screen is started.
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitHint();
            }
        });

    }

    private void initView() {
        // mImgList is the list passed to the grid adapter, so changing it and then calling
        // notifyDataSetChanged updates the grid.
        mImgList = new ArrayList<>();
        mContentImgList = new ArrayList<>();
        mMyGridImgAdapter = new MyGridImgAdapter(getActivity(), mImgList);
        mEtTitle = (EditText) mRootView.findViewById(R.id.et_post_title_release_post);
        mEtContent = (EditText) mRootView.findViewById(R.id.et_post_content_release_post);
        View mBtnAddImg = mRootView.findViewById(R.id.btn_add_img_release_post);

        mGvAddImg = (GridView) mRootView.findViewById(R.id.gv_add_img_release_post);


        mGvAddImg.setAdapter(mMyGridImgAdapter);
        mGvAddImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is always the add button because getCount adds one. Example: with
                // 2 pictures the count is 3; position 2 opens the picker, and position 0 removes
                // the first picture.
                if (position == (parent.getCount() - 1)) {
                    goPickImagePage();
                } else {
                    mImgList.remove(position);
                    mMyGridImgAdapter.notifyDataSetChanged();
                }
            }
        });

        mEtTitle.setOnFocusChangeListener(new MyFocusChangeListener());
        mEtContent.setOnFocusChangeListener(new MyFocusChangeListener());
        mBtnAddImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the keyboard and shows the grid; focusing either text field hides the grid
            // again through MyFocusChangeListener.
            case R.id.btn_add_img_release_post:
                hideKeyboard();
                mGvAddImg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    private void goPickImagePage() {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
        // 最大图片选择数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 3);
        // 设置选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        // 默认选择
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mImgList);
        // The picker starts with mImgList already selected, and its result replaces the whole list
        // in onActivityResult.
        startActivityForResult(intent, REQUEST_IMAGE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the full selection, so the list is replaced rather than
                // appended to; a cancelled pick leaves it unchanged.
                List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                mImgList.clear();
                mImgList.addAll(path);
                mMyGridImgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uploads the entry of uri at index imgNum, and uri is always mImgList here. checkInput runs
     * again on each recursive call, before each picture.
     */
    public void upLoadPicture(final ArrayList<String> uri) {
        if (checkInput()) {
            // With no pictures the post is sent at once, with an empty image field.
            if (mImgList.size() == 0) {
                releasePost();
            } else {
                File file = new File(uri.get(imgNum));
                RequestParams params = new RequestParams();
                try{
                    params.put("file",file);
                } catch(FileNotFoundException e){
                    e.printStackTrace();
                }
                AsyncHttpClient client = HttpUtil.getClient(); // 请求的网络操作类
                // Adds the login cookie as a header on the client from HttpUtil.getClient before
                // each upload.
                client.addHeader("Cookie", MainApplication.getApp().getLoginCookie());
                client.post(ApiURL.getUrl(ApiURL.API_FILE_IMAGE), params,
                        new HttpUtil.BaseResponseHandler(getActivity(), "正在上传图片") {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // The server's URL for the uploaded image is read from the
                                    // "avatar" key and appended, so the order follows mImgList.
                                    // Example: with 3 picks, imgNum becomes 1 and the second file
                                    // uploads; after the third, imgNum is 3, equal to the size,
                                    // and releasePost runs.
                                    mContentImgList.add(response.getString("avatar"));
                                    imgNum += 1;
                                    if (imgNum == uri.size()) {
                                        releasePost();
                                    } else {
                                        upLoadPicture(mImgList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A response with an error code clears the collected URLs and the
                                // count, so the next press of publish starts again from the first image.
                                if (response.toString().contains("errcode" )) {
                                    mContentImgList.clear();
                                    imgNum = 0;
                                    showToast("上传失败,请点击发布按钮重新发布");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                // The pictures may change before the next publish, so it starts
                                // again from the first one.
                                mContentImgList.clear();
                                imgNum = 0;
                                showToast("网络异常,请稍后再试");
                            }
                        });
            }
        }
    }

    private void releasePost() {
        // Example: ["u1", "u2"] builds "u1;u2;", and substring drops the last ';' to give "u1;u2".
        // An empty list leaves "". PostsFragment splits on the same ';'.
        String contentImg = "";
        if (mContentImgList.size() > 0) {
            for (String s : mContentImgList) {
                contentImg = contentImg + s + ";";
            }
            contentImg = contentImg.substring(0, contentImg.length() - 1);
        }

        new ApiRequest<ApiMsg>(ApiURL.API_RELEASE_POST) {
            @Override
            public void onSuccess(ApiMsg apiMsg) {
                showToast("发布成功!");
                // Finds the list screen by the tag of its class name and sets IsRefresh, so its
                // onStart reloads page 1 after goBack.
                PostsFragment postsFragment = (PostsFragment) mActivity.getSupportFragmentManager().findFragmentByTag
                        (PostsFragment.class.getName());
                postsFragment.IsRefresh = true;
                mActivity.goBack();
            }

            @Override
            protected void onBadRequest() {
                showToast("提交失败");
            }

            @Override
            protected void onFinish() {
                // Clearing progress here means a later publish uploads every picture again.
                mContentImgList.clear();
                imgNum = 0;
            }
        }.showErrByToast(getContext())
                .addParam("title", mEtTitle.getText().toString().trim())
                .addParam("content", mEtContent.getText().toString().trim())
                .addParam("contentImage", contentImg)
                .addParam("plateId", mPlateId).post();
    }

    /**
     * Returns true only when the title is not blank and there is either text or at least one
     * picture; a toast names the first rule that fails. Example: blank text with one picture
     * passes.
     */
    private boolean checkInput() {
        hideKeyboard();
        boolean flag = false;
        if (mEtTitle.getText().toString().trim().equals("")) {
            showToast("标题不能为空!");
        } else if (mEtContent.getText().toString().trim().equals("") && mImgList.size() == 0) {
            showToast("内容不能为空!");
        } else {
            flag = true;
        }
        return flag;
    }

    private void hideKeyboard() {
        // Acts only when some view has focus, since the window token comes from that view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Swaps onStart's confirming listener for a plain goBack once the screen stops.
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });

    }

    /**
     * The hardware back key opens the same confirmation dialog as the back view.
     */
    @Override
    public boolean onBackPressed() {
        exitHint();
        return true;
    }

    private void exitHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("退出后不会保存您当前的编辑内容,确认退出发帖吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mActivity.goBack();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private class MyGridImgAdapter extends ArrayAdapter<String> {

        public MyGridImgAdapter(Context context, List<String> urls) {
            super(context, 0, urls);
        }

        /**
         * Adds one cell for the add button, which is always last.
         */
        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_image_release_post, parent, false);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_pick_img_item_image_release_post);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A count of at least 2 means at least one picture is picked. With none, the single
            // cell at position 0 shows the add icon.
            if (getCount() >= 2) {
                if (position == (getCount() - 1)) {

                    viewHolder.imageView.setImageResource(R.mipmap.icon_add_image);
                } else {
                    viewHolder.imageView.setImageURI(Uri.parse(getItem(position)));
                }
            } else {
                viewHolder.imageView.setImageResource(R.mipmap.icon_add_image);
            }
            return convertView;
        }


        private class ViewHolder {
            ImageView imageView;
        }
    }

    /**
     * Hides the picture grid whenever the title or content field gains focus.
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mGvAddImg.setVisibility(View.GONE);
            }

        }
    }
}
