/*
 * Animates ViewPager page changes as a flip. Translating by -position * pageWidth cancels the
 * pager's own scroll so pages stay stacked in place, each rotates about its vertical center by 180
 * * position degrees, and only a page within half a page of center is opaque; pages beyond one
 * page are hidden.
 */
package com.dorlatix.renwoxue.frame.ui.viewpageanimator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页式滑动切换动画;
 */
public class OverturnPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 1) {
            final float ROT_MAX = 180f;
            page.setTranslationX(pageWidth * (-position));

            if (position < 0) {
                // At ±0.5 the rotation reaches ±90 degrees and the page is edge-on, so switching
                // alpha there hides a page before its back face would turn toward the viewer, e.g.
                // -0.6 rotates to -108 degrees and is transparent.
                if (position <= -0.5) {
                    page.setAlpha(0F);
                } else {
                    page.setAlpha(1F);
                }
                float mRot = (ROT_MAX * position);
                page.setPivotX(pageWidth * 0.5f);
                page.setRotationY(mRot);
            } else {
                if (0 <= position && position <= 0.5) {
                    page.setAlpha(1F);
                } else {
                    page.setAlpha(0F);
                }
                float mRot = (ROT_MAX * position);
                page.setPivotX(pageWidth * 0.5f);
                page.setRotationY(mRot);
            }
        } else {
            page.setAlpha(0);
        }
    }
}
