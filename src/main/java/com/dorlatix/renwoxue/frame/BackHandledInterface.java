/*
 * Lets an Activity be told which Fragment is currently selected.
 */
package com.dorlatix.renwoxue.frame;

/*
* 用来设置Activity中当前选中的Fragment
* */

public interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
