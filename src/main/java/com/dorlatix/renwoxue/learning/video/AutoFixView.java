/*
 * Image view whose measured height is always 9/16 of its measured width, so thumbnails keep a 16:9
 * box at whatever width the layout gives.
 */
package com.dorlatix.renwoxue.learning.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 视频缩略图: 宽度随布局, 高度固定为宽度的 9/16
 */
public class AutoFixView extends SimpleDraweeView {

    public AutoFixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUri(Uri uri) {
        setImageURI(uri);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math truncates: a width of 1080 px gives 9720 / 16 = 607 px, not 607.5.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
    }
}
