/*
 * Reads the saved seek step to check the matching radio button, then a listener writes each new
 * choice back. Buttons and stored millisecond values are matched by index through two parallel
 * arrays.
 */
package com.dorlatix.renwoxue.personal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseFragment;

/**
 * 设置：视频快进/快退的步长（毫秒），MediaPlayerFragment 从默认 SharedPreferences 的 "velocity" 读取
 */
public class SettingFragment extends BaseFragment {

    /**
     * Parallel to VELOCITY_VALUES: the button at index i stands for the value at the same index,
     * so both arrays must keep the same length and order.
     */
    private static final int[] VELOCITY_IDS = {R.id.rb_setting_velocity_5, R.id.rb_setting_velocity_10,
            R.id.rb_setting_velocity_15, R.id.rb_setting_velocity_30};
    private static final int[] VELOCITY_VALUES = {5000, 10000, 15000, 30000};

    private View mRootView;
    private RadioGroup mVelocityRG;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("设置");
    }

    private void init() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // 5000 is the default when nothing is stored; a stored value that is not in
        // VELOCITY_VALUES leaves every button unchecked.
        int velocity = sp.getInt("velocity", 5000);

        mVelocityRG = (RadioGroup) mRootView.findViewById(R.id.rg_setting_velocity);
        // 显示当前的步长
        for (int i = 0; i < VELOCITY_VALUES.length; i++) {
            if (VELOCITY_VALUES[i] == velocity) {
                ((RadioButton) mRootView.findViewById(VELOCITY_IDS[i])).setChecked(true);
            }
        }
        // The listener is set after the initial check, so restoring the saved choice does not
        // write it back.
        mVelocityRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < VELOCITY_IDS.length; i++) {
                    if (VELOCITY_IDS[i] == checkedId) {
                        // Example: checking the 15 button stores 15000; apply writes the change
                        // asynchronously.
                        sp.edit().putInt("velocity", VELOCITY_VALUES[i]).apply();
                    }
                }
            }
        });
    }
}
