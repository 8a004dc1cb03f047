/*
 * Base for fragments that can take the Back key. onCreate casts the host activity to
 * BackHandledInterface, so every host must implement it, and each onStart registers this fragment
 * so the host asks it first when Back is pressed.
 */
package com.dorlatix.renwoxue.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/*
* 能够处理返回键的Fragment，启动时把自己设为Activity当前选中的Fragment
* */

public abstract class BackHandledFragment extends Fragment {
    protected BackHandledInterface mBackHandledInterface;

    /**
     * 处理返回键，返回 true 表示已处理，Activity 不再处理
     */
    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackHandledInterface = (BackHandledInterface) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 告诉Activity当前显示的是这个Fragment
        mBackHandledInterface.setSelectedFragment(this);
    }
}
