/*
 * Animates ViewPager page changes by squeezing pages: a page at offset position is scaled
 * horizontally to 1 - |position| and shifted half a page width toward the center, while pages more
 * than one page away collapse to zero width.
 */
package com.dorlatix.renwoxue.frame.ui.viewpageanimator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 压缩式滑动切换动画;
 */
public class CompressPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            page.setScaleX(0);
        } else if (position <= 1) {
            if (position < 0) {
                // E.g. position -0.4 gives scaleX 0.6 and translationX 0.2 * pageWidth.
                page.setScaleX(1 - Math.abs(position));
                page.setTranslationX(pageWidth * (-position) * 0.5f);
            } else {
                page.setScaleX(1 - Math.abs(position));
                page.setTranslationX(pageWidth * (-position) * 0.5f);
            }
        } else {
            page.setScaleX(0);
        }
    }
}
