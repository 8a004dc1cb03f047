/*
 * Reports whether content may currently be pulled down or pulled up.
 */
package com.dorlatix.renwoxue.frame.ui.pullableview;

public interface Pullable {

	boolean canPullDown();

	boolean canPullUp();
}
