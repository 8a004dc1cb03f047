/*
 * Provides the shared title bar and fragment navigation for screens. onCreate builds the title bar
 * before adding the first fragment, so the bar views exist before any fragment runs.
 * switchFragment and goBack move between fragments in the one container and clear the right text
 * on each move, and the Back key first goes to whichever BackHandledFragment last reported itself.
 */
package com.dorlatix.renwoxue.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;

/*
* Activity 基类：标题栏为 ActionBar 的自定义视图，内容为一个存放 Fragment 的容器。
* 由 Intent 的 "fragment_name" 指定首个显示的 Fragment，其余 extras 作为它的 arguments。
* */

public class BaseActivity extends AppCompatActivity implements BackHandledInterface {
    private View mBackView;
    private TextView mTitleView;
    private TextView mRightText;
    private ImageView mRightImage;
    /**
     * Last value passed to setSelectedFragment, which BackHandledFragment calls from onStart; it
     * is null until the first such fragment starts.
     */
    private BackHandledFragment mSelectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initTitleBar();

        // Example: an intent with fragment_name set to LoginFragment's class name plus an extra
        // id=5 creates LoginFragment with arguments holding only id=5.
        String fragmentName = getIntent().getStringExtra("fragment_name");
        // 重建时 Fragment 由系统恢复，不再重复添加
        if (fragmentName != null && savedInstanceState == null) {
            // A non-null fragmentName means the extras exist, so args is not null;
            // Intent.getExtras returns a copy, so removing the key leaves the Intent itself
            // unchanged.
            Bundle args = getIntent().getExtras();
            args.remove("fragment_name");
            Fragment fragment = Fragment.instantiate(this, fragmentName, args);
            // Tagged with the class name, the same tag switchFragment uses, so findFragmentByTag
            // works the same way for the first fragment and for later ones.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.base_container, fragment, fragment.getClass().getName())
                    .commit();
        }
    }

    /**
     * 标题栏：返回、标题、右侧文字、右侧图片
     */
    private void initTitleBar() {
        // Inflated without a parent, then set as the ActionBar's custom view with MATCH_PARENT in
        // both directions so it spans the whole bar.
        View titleBar = getLayoutInflater().inflate(R.layout.layout_title_bar, null);
        mBackView = titleBar.findViewById(R.id.title_bar_back);
        mTitleView = (TextView) titleBar.findViewById(R.id.title_bar_title);
        mRightText = (TextView) titleBar.findViewById(R.id.right_text);
        mRightImage = (ImageView) titleBar.findViewById(R.id.right_image);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        // 右侧文字有内容时才显示
        mRightText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mRightText.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // getSupportActionBar returns null when the theme has no action bar, so this activity
        // needs a theme that provides one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 去掉 Toolbar 左侧的默认留白
        if (titleBar.getParent() instanceof Toolbar) {
            ((Toolbar) titleBar.getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Activity.setTitle(int) resolves the text and calls this method, so both overloads end up in
     * the custom title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public TextView getmTitleView() {
        return mTitleView;
    }

    public View getBackView() {
        return mBackView;
    }

    public TextView getRightText() {
        return mRightText;
    }

    public void setOnRightTextClick(View.OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    public ImageView getRightImage() {
        return mRightImage;
    }

    /**
     * The image is only made visible when a listener is set, so without a click handler it keeps
     * the visibility the layout gave it.
     */
    public void setOnRightImageClick(View.OnClickListener listener) {
        mRightImage.setVisibility(View.VISIBLE);
        mRightImage.setOnClickListener(listener);
    }

    /**
     * 用 fragment 替换容器内容，tag 为其类名；换页前清空右侧文字，新页面只显示它自己设置的
     */
    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        mRightText.setText("");
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes every fragment currently in the container, including the one added in
        // onCreate, before adding this one; with addToBackStack, popping undoes both steps.
        transaction.replace(R.id.base_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous, so the new fragment cannot be found by its tag until the
        // transaction has run.
        transaction.commit();
    }

    /**
     * 回退栈中有记录时返回上一个 Fragment（右侧文字同样先清空），否则关闭当前 Activity
     */
    public void goBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: after two switchFragment(f, true) calls the count is 2, so two presses pop both
        // entries and the third finishes the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            mRightText.setText("");
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        mSelectedFragment = selectedFragment;
    }

    /**
     * BaseFragment's onBackPressed returns false unless a subclass overrides it, so Back normally
     * reaches goBack, which pops fragments before closing.
     */
    @Override
    public void onBackPressed() {
        // 当前 Fragment 未处理返回键时才由 Activity 处理
        if (mSelectedFragment == null || !mSelectedFragment.onBackPressed()) {
            goBack();
        }
    }
}
