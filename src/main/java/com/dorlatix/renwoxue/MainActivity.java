/*
 * Hosts four tabs in R.id.base_container and hides the title bar's back view. TAB_IDS and
 * TAB_FRAGMENTS are parallel arrays: the index of the checked id picks the fragment class, whose
 * name is also its FragmentManager tag, so each tab's fragment is created once and is afterwards
 * only detached and reattached. Checking the home button in onCreate triggers the first switch,
 * and Umeng analytics is told of each resume and pause.
 */
package com.dorlatix.renwoxue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlatix.renwoxue.bbs.BBSFragment;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.info.InfoFragment;
import com.dorlatix.renwoxue.personal.PersonalFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：首页、信息、互动、我的 四个标签。
 * 切换标签时 detach/attach 对应的 Fragment，使其重新执行 onActivityCreated、onResume、onDestroyView。
 */
public class MainActivity extends BaseActivity {
    /**
     * Must stay in the same order as TAB_IDS; each class name is both what Fragment.instantiate
     * loads and the fragment's tag.
     */
    private static final Class<?>[] TAB_FRAGMENTS = {HomeFragment.class, InfoFragment.class,
            BBSFragment.class, PersonalFragment.class};
    private static final int[] TAB_IDS = {R.id.rb_main_home, R.id.rb_main_info,
            R.id.rb_main_bbs, R.id.rb_main_personal};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getBackView().setVisibility(View.GONE);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_main_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching no tab, such as the -1 reported when the group is cleared, does
                // nothing.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        switchTab(i);
                    }
                }
            }
        });
        // Selects the home tab, which runs switchTab(0) through the listener above.
        radioGroup.check(R.id.rb_main_home);
    }

    /**
     * 显示第 index 个标签，其余标签的 Fragment 先 detach
     */
    private void switchTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAB_FRAGMENTS[i].getName());
            if (i != index && fragment != null && !fragment.isDetached()) {
                transaction.detach(fragment);
            }
        }
        String tag = TAB_FRAGMENTS[index].getName();
        Fragment current = fragmentManager.findFragmentByTag(tag);
        if (current == null) {
            transaction.add(R.id.base_container, Fragment.instantiate(this, tag), tag);
        } else if (current.isDetached()) {
            transaction.attach(current);
        }
        // RadioGroup.check() reports the change twice: commit at once, so the second call finds the tab
        transaction.commitNow();

        // Runs on every switch so the previously selected label returns to the normal colour.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((RadioButton) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
                    i == index ? R.color.frame_tab_text_selected : R.color.frame_tab_text_normal));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计用户行为
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计用户行为
        MobclickAgent.onPause(this);
    }
}
