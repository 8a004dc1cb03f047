// Stand-in for the MultiImageSelector library's me.nereo.multi_image_selector.MultiImageSelectorActivity,
// which is not served. It lists the image files in the device's pictures folder in a grid, lets the
// user pick up to max_select_count of them, and returns their absolute paths. No camera item.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.dorlatix.renwoxue.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private int mMaxCount;
    private int mMode;
    private ArrayList<String> mSelected = new ArrayList<>();
    private List<File> mImages = new ArrayList<>();
    private Button mDoneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);

        Intent intent = getIntent();
        // 不提供拍照项，show_camera 只读取
        intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null) {
            mSelected.addAll(defaults);
        }

        // The stub walks the public Pictures folder and its subfolders, keeping files by
        // extension, whereas the real library's selector lists images from the MediaStore, so
        // images stored elsewhere on the device do not appear here.
        listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // 最新的图片在前
        Collections.sort(mImages, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        GridView gridView = (GridView) findViewById(R.id.stubs_grid);
        gridView.setEmptyView(findViewById(R.id.stubs_empty));
        final ImageAdapter adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImages.get(position).getAbsolutePath();
                if (mMode == MODE_SINGLE) {
                    mSelected.clear();
                    mSelected.add(path);
                    finishWithResult();
                    return;
                }
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxCount) {
                    Toast.makeText(MultiImageSelectorActivity.this,
                            getString(R.string.stubs_select_max, mMaxCount), Toast.LENGTH_SHORT).show();
                } else {
                    mSelected.add(path);
                }
                adapter.notifyDataSetChanged();
                updateDoneButton();
            }
        });

        mDoneBtn = (Button) findViewById(R.id.stubs_done);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        updateDoneButton();
    }

    private void listImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                listImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                mImages.add(file);
            }
        }
    }

    private void updateDoneButton() {
        mDoneBtn.setText(getString(R.string.stubs_done, mSelected.size(), mMaxCount));
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public File getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = ((GridView) parent).getColumnWidth();
            if (convertView == null) {
                FrameLayout item = new FrameLayout(MultiImageSelectorActivity.this);
                item.addView(new SimpleDraweeView(MultiImageSelectorActivity.this));
                CheckBox checkBox = new CheckBox(MultiImageSelectorActivity.this);
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                item.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                convertView = item;
            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            FrameLayout item = (FrameLayout) convertView;
            SimpleDraweeView imageView = (SimpleDraweeView) item.getChildAt(0);
            CheckBox checkBox = (CheckBox) item.getChildAt(1);

            File file = getItem(position);
            // 按格子大小解码缩略图
            imageView.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
                            .setResizeOptions(new ResizeOptions(Math.max(size, 1), Math.max(size, 1)))
                            .build())
                    .build());
            checkBox.setVisibility(mMode == MODE_MULTI ? View.VISIBLE : View.GONE);
            checkBox.setChecked(mSelected.contains(file.getAbsolutePath()));
            return convertView;
        }
    }
}
