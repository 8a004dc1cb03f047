/*
 * Displays a forum thread: the first post as a header row, followed by paged replies in a
 * pull-to-refresh list, plus a reply box that can attach up to three images. getData fetches reply
 * pages, and its callbacks either rebuild or extend PostsAdapter, then close the refresh and
 * load-more indicators. Publishing runs checkInput, then upLoadPicture uploads the picked images
 * one at a time and collects the returned addresses in mContentImgList. releasePost then sends the
 * text with the joined addresses and reloads page one. mImgList is the same list object for the
 * picker result, the image grid adapter and the uploader, so edits to it must be followed by
 * notifyDataSetChanged.
 */
package com.dorlatix.renwoxue.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.bbs.view.AutoFitView;
import com.dorlatix.renwoxue.entity.Post;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.network.HttpUtil;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullToRefreshLayout;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullableListView;
import com.dorlatix.renwoxue.utils.DpiUtils;
import com.dorlatix.renwoxue.utils.TimeUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a post with its replies and lets the user publish a reply.
 */

public class PostDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The fragment argument holding the first post of the thread.
     */
    private static final String ARG_FIRST_POST = "firstPost";
    private static final int REQUEST_IMAGE = 1;//选择图片requestCode
    private PullToRefreshLayout mPtrl;
    private View mRootView;
    /**
     * Page most recently requested; page 1 means the list is rebuilt with the head post at row 0
     * instead of appended to.
     */
    private int mPage = 1;

    private Button mBtnPost;//发布回复按钮
    private EditText mEtPost;//评论的内容编辑框
    private GridView mGvAddImg;
    /**
     * Index into mImgList of the next image to upload, which is also the count already uploaded in
     * the current publish attempt; reset to 0 whenever an attempt ends or fails.
     */
    private int mImgNum = 0;
    /**
     * First post of the thread, read from the arguments; it is put back as row 0 every time the
     * list is rebuilt from page one.
     */
    private Post mPost;
    private ArrayList<String> mImgList = new ArrayList<>();//选择的图片地址列表
    private ArrayList<String> mContentImgList;//上传后的内容图片
    private MyGridImgAdapter mMyGridImgAdapter;//网格图片选择的适配器
    private PostsAdapter mPostsAdapter;
    /**
     * Topic id sent when fetching replies; releasePost reads mPost.getId() for the same value.
     */
    private int mPostId;
    /**
     * Marks that the current request came from a pull-to-refresh gesture rather than the initial
     * load or load-more.
     */
    private boolean isRefresh = false;
    /**
     * True once a page came back with fewer than ten replies or page one was empty; onLoadMore
     * then only shows a toast.
     */
    private boolean allLoaded = false;

    /**
     * The post is stored as a Serializable argument so it survives the fragment being recreated;
     * onCreate reads it back into mPost and mPostId.
     */
    public static PostDetailFragment newInstance(Post post) {
        PostDetailFragment fragment = new PostDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FIRST_POST, post);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PostDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Later code such as the header row and releasePost dereferences mPost, so the
            // fragment needs to be created through newInstance.
            mPost = (Post) getArguments().getSerializable(ARG_FIRST_POST);
            assert mPost != null;
            mPostId = mPost.getId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initView must run before getData and the listener setup, because both use mPtrl and
        // mPostsAdapter, which it assigns.
        mRootView = inflater.inflate(R.layout.fragment_post_detail, container, false);
        initView();
        // The first page is requested each time the view is created, so returning to this fragment
        // reloads the thread.
        getData(1);
        mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Cleared so the refresh starts as a fresh first-page load; the response sets it
                // again from the page size.
                allLoaded = false;
                isRefresh = true;
                mPage = 1;
                getData(mPage);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (allLoaded) {
                    showToast("没有更多了");
                    // The indicator is still finished, otherwise the load-more spinner would stay
                    // open with no request running.
                    mPtrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    // The page number is raised before the request is sent; a failure sets it back.
                    mPage += 1;
                    getData(mPage);
                }
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("贴子详情");
        // The host's back view is rebound while this fragment is shown, so it leaves this screen
        // through the activity's goBack.
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches one page of replies for mPostId. The page argument is captured, so the callbacks
     * know which page they answer even if mPage has changed in the meantime.
     */
    private void getData(final int page) {
        new ApiRequest<ArrayList<Post>>(ApiURL.API_POST_DETAIL) {
            @Override
            public void onSuccess(ArrayList<Post> response) {
                // An empty first page still shows the head post, so the list is never blank.
                if (page == 1 && response.isEmpty()) {
                    showToast("没有任何评论");
                    mPostsAdapter.clear();
                    mPostsAdapter.add(mPost);
                    allLoaded = true;
                } else {
                    // A page with fewer than ten replies is taken as the last. For example, 7
                    // replies sets allLoaded, while exactly 10 leaves it false so one more page is
                    // tried.
                    allLoaded = response.size() < 10;
                    // Page one replaces the list and puts the head post back at row 0; later pages
                    // only append.
                    if (page == 1) {
                        mPostsAdapter.clear();
                        mPostsAdapter.add(mPost);
                    }
                    mPostsAdapter.addAll(response);
                }
                // Both indicators are finished because either gesture, or neither, may have
                // started this request.
                mPtrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                mPtrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // isRefresh is set by a pull-to-refresh, so its indicator is closed with FAIL here.
                if (isRefresh) {
                    mPtrl.refreshFinish(PullToRefreshLayout.FAIL);
                }
                isRefresh = false;
                // A failed first page leaves the load-more indicator unchanged. Later pages report
                // FAIL and set mPage back, so the next pull asks for the failed page again.
                if (page != 1) {
                    mPage = page - 1;
                    mPtrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        }.showErrByToast(getContext())
                .addParam("topicId", mPostId)
                .addParam("pageNumber", page)
                .get();
    }

    /**
     * The grid adapter wraps mImgList itself, so changing that list and calling
     * notifyDataSetChanged updates the grid directly.
     */
    private void initView() {
        mContentImgList = new ArrayList<>();
        mMyGridImgAdapter = new MyGridImgAdapter(getActivity(), mImgList);
        mEtPost = (EditText) mRootView.findViewById(R.id.et_post_post_detail);
        mBtnPost = (Button) mRootView.findViewById(R.id.btn_post_post_detail);
        View mBtnAddImg = mRootView.findViewById(R.id.btn_add_img_post_detail);
        mGvAddImg = (GridView) mRootView.findViewById(R.id.gv_add_img_post_detail);
        mPtrl = (PullToRefreshLayout) mRootView.findViewById(R.id.ptrl_post_detail_fragment);
        mGvAddImg.setAdapter(mMyGridImgAdapter);
        mGvAddImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has one extra trailing cell for adding. Tapping it opens the picker and
                // tapping any image cell removes that image. For example, with two images the
                // count is 3: positions 0 and 1 remove, position 2 picks.
                if (position != parent.getCount() - 1) {
                    mImgList.remove(position);
                    mMyGridImgAdapter.notifyDataSetChanged();
                } else {
                    goPickImagePage();
                }
            }
        });
        // Focusing the reply box hides the image grid, just as the add-image button hides the
        // keyboard.
        mEtPost.setOnFocusChangeListener(new MyFocusChangeListener());
        mBtnPost.setOnClickListener(this);
        mBtnAddImg.setOnClickListener(this);
        PullableListView mLvPosts = (PullableListView) mRootView.findViewById(R.id.lv_posts_post_detail);
        mPostsAdapter = new PostsAdapter(getActivity());
        mLvPosts.setAdapter(mPostsAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_img_post_detail:
                hideKeyboard();
                // Toggles the grid; isShown is false when this view or any ancestor is not
                // visible.
                if (mGvAddImg.isShown()) {
                    mGvAddImg.setVisibility(View.GONE);
                } else {
                    mGvAddImg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_post_post_detail://发布按钮的处理
                // Disabled first to block repeated presses while uploads run; a rejected input, an
                // upload failure or errcode response, and releasePost's onFinish each enable it
                // again.
                mBtnPost.setEnabled(false);
                upLoadPicture(mImgList);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the image at index mImgNum and, on success, calls itself for the next one, so
     * uploads run strictly one after another. For example, with two images the first success makes
     * mImgNum 1 and uploads uri.get(1); the second makes it 2, equal to uri.size(), so releasePost
     * runs.
     */
    public void upLoadPicture(final ArrayList<String> uri) {
        // The input check repeats on every round of the upload chain, hiding the keyboard again
        // each time.
        if (checkInput()) {
            // With no images picked, the reply is sent at once with an empty contentImage.
            if (mImgList.size() == 0) {
                releasePost();
            } else {
                File file = new File(uri.get(mImgNum));
                RequestParams params = new RequestParams();
                try {
                    // A missing file only prints the exception, and the request is still posted
                    // without the file part.
                    params.put("file", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                AsyncHttpClient client = HttpUtil.getClient();
                // The login cookie from MainApplication is set on the shared client before each
                // upload.
                client.addHeader("Cookie", MainApplication.getApp().getLoginCookie());
                client.post(ApiURL.getUrl(ApiURL.API_FILE_IMAGE), params, new HttpUtil.BaseResponseHandler(getActivity(), "正在上传图片") {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The server returns the stored image address in the avatar field.
                            // Addresses are appended in upload order, matching the order of
                            // mImgList.
                            mContentImgList.add(response.getString("avatar"));
                            mImgNum++;
                            if (mImgNum == uri.size()) {
                                releasePost();
                            } else {
                                upLoadPicture(mImgList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Any response whose text contains errcode counts as a failed upload: the
                        // collected addresses and the index are reset, so the next press uploads
                        // every image again.
                        if (response.toString().contains("errcode")) {
                            mContentImgList.clear();
                            mImgNum = 0;
                            showToast("上传失败,请点击发布按钮重新发布");
                            mBtnPost.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // After a network failure the partial upload state is reset as well, since
                        // the images may change before publish is pressed again.
                        mContentImgList.clear();
                        mImgNum = 0;
                        showToast("网络异常,请稍后再试");
                        mBtnPost.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Joins the uploaded addresses with semicolons and drops the trailing one. For example, [a, b]
     * builds a;b; and the substring gives a;b. The list adapter splits contentImage on the same
     * separator.
     */
    private void releasePost() {
        String contentImg = "";
        if (mImgList.size() > 0) {
            for (String s : mContentImgList) {
                contentImg = contentImg + s + ";";
            }
            contentImg = contentImg.substring(0, contentImg.length() - 1);
        }
        new ApiRequest<ApiMsg>(ApiURL.API_REPLY_POST) {
            @Override
            public void onSuccess(ApiMsg apiMsg) {
                // On success the picked images are removed from the shared list and the grid is
                // redrawn before the reply list reloads.
                showToast("发布成功!");
                mImgList.clear();
                mMyGridImgAdapter.notifyDataSetChanged();
                hideKeyboard();
                refreshList();
            }

            @Override
            protected void onFinish() {
                mContentImgList.clear();
                mImgNum = 0;
                mBtnPost.setEnabled(true);
            }
        }.showErrByToast(getContext())
                .addParam("content", mEtPost.getText().toString().trim())
                .addParam("contentImage", contentImg)
                .addParam("topicId", mPost.getId())
                .post();
    }

    /**
     * Rebuilds the list locally with only the head post, then reloads page one so the new reply
     * appears; resetting mPage makes later load-more requests count up from 1.
     */
    private void refreshList() {
        mEtPost.setText("");
        mImgList.clear();
        mContentImgList.clear();
        mPostsAdapter.clear();
        mPostsAdapter.add(mPost);
        mPage = 1;
        getData(mPage);
    }

    /**
     * 通过此方法获取图片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                // The picker returns the whole selection, including the defaults passed in
                // goPickImagePage, so it replaces mImgList rather than adding to it.
                mImgList.clear();
                mImgList.addAll(path);
                mMyGridImgAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * A reply needs non-blank text or at least one image. On rejection, this method re-enables the
     * publish button itself, since onClick disabled it.
     */
    private boolean checkInput() {
        hideKeyboard();
        if (mEtPost.getText().toString().trim().equals("") && mImgList.size() == 0) {
            showToast("内容不能为空!");
            mBtnPost.setEnabled(true);
            return false;
        }
        return true;
    }

    private void hideKeyboard() {
        // 隐藏输入法
        View view = getActivity().getCurrentFocus();
        // When no view has focus there is no window token to use and nothing is hidden.
        if (view != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Passing mImgList as the default selection lets the user edit the current picks. The limit of
     * three matches the three image views in each list row.
     */
    private void goPickImagePage() {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
        // 最大可选择图片数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 3);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        // 默认选择
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mImgList);
        // 开启一个带有返回值的Activity，请求码为REQUEST_IMAGE
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Row 0 uses the header layout with a title, and every other row uses the reply layout with a
     * floor number. Each row builds its three image views once, when inflated, and later only
     * toggles and rebinds them.
     */
    private class PostsAdapter extends ArrayAdapter<Post> {

        public PostsAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getViewTypeCount() {
            // Must be larger than the highest type getItemViewType returns, which is 2; type 0 is
            // never produced.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The head post is always at position 0, because every rebuild adds mPost first.
            if (position == 0) return 1;
            else return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            ViewHolder1 viewHolder1 = null;
            // Only the holder for this row's type is assigned; the other stays null and is not
            // used in that branch.
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 1:
                        viewHolder1 = new ViewHolder1();
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_posts_head, parent, false);
                        viewHolder1.ivAva = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar_item_posts_head);
                        viewHolder1.tvName1 = (TextView) convertView.findViewById(R.id.tv_posts_user_name_item_posts_head);
                        viewHolder1.tvTime1 = (TextView) convertView.findViewById(R.id.tv_posts_time_item_posts_head);
                        viewHolder1.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_posts_title_item_posts_head);
                        viewHolder1.tvContent1 = (TextView) convertView.findViewById(R.id.tv_posts_content_item_posts_head);
                        viewHolder1.llImage1 = (LinearLayout) convertView.findViewById(R.id.ll_img_posts_content_item_posts_head);


                        // The image views are added in code right after inflation, so a recycled
                        // row reuses them from its holder instead of adding more.
                        viewHolder1.img1 = new AutoFitView(getContext(), 24);
                        viewHolder1.img2 = new AutoFitView(getContext(), 24);
                        viewHolder1.img3 = new AutoFitView(getContext(), 24);
                        viewHolder1.llImage1.addView(viewHolder1.img1);
                        viewHolder1.llImage1.addView(viewHolder1.img2);
                        viewHolder1.llImage1.addView(viewHolder1.img3);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder1.img2.getLayoutParams();
                        // Only the middle view gets vertical margins; addView has already given it
                        // LinearLayout params to edit.
                        layoutParams.setMargins(0, DpiUtils.dipTopx(2), 0, DpiUtils.dipTopx(2));
                        convertView.setTag(viewHolder1);
                        break;
                    case 2:
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_post_detail, parent, false);
                        viewHolder.ivAvatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar_item_post_detail);
                        viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_posts_user_name_item_post_detail);
                        viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_posts_num_item_post_detail);
                        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_posts_time_item_post_detail);
                        viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_posts_content_item_post_detail);
                        viewHolder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_img_posts_content_item_post_detail);

                        viewHolder.contentImage1 = new AutoFitView(getContext(), 69);
                        viewHolder.contentImage2 = new AutoFitView(getContext(), 69);
                        viewHolder.contentImage3 = new AutoFitView(getContext(), 69);
                        viewHolder.llImage.addView(viewHolder.contentImage1);
                        viewHolder.llImage.addView(viewHolder.contentImage2);
                        viewHolder.llImage.addView(viewHolder.contentImage3);
                        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.contentImage2.getLayoutParams();
                        layoutParams1.setMargins(0, DpiUtils.dipTopx(2), 0, DpiUtils.dipTopx(2));
                        convertView.setTag(viewHolder);
                        break;
                }

            } else {
                switch (type) {
                    case 1:
                        viewHolder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case 2:
                        viewHolder = (ViewHolder) convertView.getTag();
                        break;
                }
            }
            Post post = getItem(position);
            String imageStr = post.getContentImage();
            // contentImage is split on the semicolon that releasePost joins with. An empty string
            // yields one empty segment, which the trimmed-length check below hides. More than
            // three segments match no case, so the views keep what they last showed.
            String[] images = imageStr.split(";");
            String time = TimeUtils.showTime(post.getCreateTime());
            switch (type) {
                case 1:
                    Uri uriAva = Uri.parse(post.getAvatar());
                    viewHolder1.ivAva.setImageURI(uriAva);
                    viewHolder1.tvName1.setText(post.getCreator());
                    viewHolder1.tvTime1.setText(time);
                    viewHolder1.tvTitle1.setText("" + post.getTitle());
                    viewHolder1.tvContent1.setText(post.getContent());

                    if (TextUtils.getTrimmedLength(imageStr) != 0) {
                        viewHolder1.llImage1.setVisibility(View.VISIBLE);
                        // Unused image views are hidden and used ones shown explicitly, because a
                        // recycled row may still carry another post's state; the first view is
                        // never hidden, so the one-image case relies on it staying visible.
                        switch (images.length) {
                            case 1:
                                viewHolder1.img3.setVisibility(View.GONE);
                                viewHolder1.img2.setVisibility(View.GONE);
                                viewHolder1.img1.setUri(Uri.parse(images[0]));
                                break;
                            case 2:
                                viewHolder1.img3.setVisibility(View.GONE);
                                viewHolder1.img2.setVisibility(View.VISIBLE);
                                viewHolder1.img2.setUri(Uri.parse(images[1]));
                                viewHolder1.img1.setUri(Uri.parse(images[0]));
                                break;
                            case 3:
                                viewHolder1.img3.setVisibility(View.VISIBLE);
                                viewHolder1.img2.setVisibility(View.VISIBLE);
                                viewHolder1.img3.setUri(Uri.parse(images[2]));
                                viewHolder1.img2.setUri(Uri.parse(images[1]));
                                viewHolder1.img1.setUri(Uri.parse(images[0]));
                                break;
                        }
                    } else {
                        viewHolder1.llImage1.setVisibility(View.GONE);
                    }
                    break;
                case 2:

                    Uri uriAvatar = Uri.parse(post.getAvatar());
                    viewHolder.tvName.setText(post.getCreator());
                    viewHolder.ivAvatar.setImageURI(uriAvatar);
                    // The floor number is the list position plus one, so with the head post at
                    // position 0 the first reply shows as floor 2.
                    String numStr = "第" + (position + 1) + "楼";
                    viewHolder.tvNum.setText(numStr);
                    String timeStr = TimeUtils.showTime(post.getCreateTime());
                    viewHolder.tvTime.setText(timeStr);
                    viewHolder.tvContent.setText(post.getContent());
                    // Same image binding as the header row, using the reply row's larger image
                    // views.
                    if (TextUtils.getTrimmedLength(imageStr) != 0) {
                        viewHolder.llImage.setVisibility(View.VISIBLE);
                        switch (images.length) {
                            case 1:
                                viewHolder.contentImage3.setVisibility(View.GONE);
                                viewHolder.contentImage2.setVisibility(View.GONE);
                                viewHolder.contentImage1.setUri(Uri.parse(images[0]));
                                break;
                            case 2:
                                viewHolder.contentImage3.setVisibility(View.GONE);
                                viewHolder.contentImage2.setVisibility(View.VISIBLE);
                                viewHolder.contentImage2.setUri(Uri.parse(images[1]));
                                viewHolder.contentImage1.setUri(Uri.parse(images[0]));
                                break;
                            case 3:
                                viewHolder.contentImage3.setVisibility(View.VISIBLE);
                                viewHolder.contentImage2.setVisibility(View.VISIBLE);
                                viewHolder.contentImage3.setUri(Uri.parse(images[2]));
                                viewHolder.contentImage2.setUri(Uri.parse(images[1]));
                                viewHolder.contentImage1.setUri(Uri.parse(images[0]));
                                break;
                        }
                    } else {
                        viewHolder.llImage.setVisibility(View.GONE);
                    }
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView ivAvatar;
            TextView tvName, tvNum, tvTime;
            TextView tvContent;
            AutoFitView contentImage1, contentImage2, contentImage3;
            LinearLayout llImage;
        }

        class ViewHolder1 {
            SimpleDraweeView ivAva;
            TextView tvName1, tvTime1, tvTitle1, tvContent1;
            AutoFitView img1, img2, img3;
            LinearLayout llImage1;
        }

    }

    /**
     * Shows the picked image paths followed by one trailing add cell; it reads mImgList directly
     * through the list given to super.
     */
    private class MyGridImgAdapter extends ArrayAdapter<String> {
        public MyGridImgAdapter(Context context, List<String> urls) {
            super(context, 0, urls);
        }

        @Override
        public int getCount() {
            // One cell more than the list holds: no images give 1 cell, three images give 4.
            return super.getCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_image_release_post, parent, false);
                viewHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.iv_pick_img_item_image_release_post);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // With a count of 1 the only cell is the add icon; otherwise the last position shows
            // the add icon and the rest load the picked file paths.
            if (getCount() >= 2) {
                if (position == getCount() - 1) {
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
     * Hides the image grid when the reply box gains focus; losing focus leaves the grid as it is.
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
