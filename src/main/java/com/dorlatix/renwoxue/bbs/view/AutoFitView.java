/*
 * A Fresco image view whose width is fixed when it is built and whose height follows the loaded
 * image. The constructor takes the screen width from DpiUtils minus offset dp converted to pixels;
 * setUri loads the image and, once the final image is set, applies width over height as the aspect
 * ratio so the drawee derives its height. Example: a 1080 px screen with an offset of 96 px gives
 * a width of 984, and an 800x400 image gives ratio 2.0 and a height of 492.
 */
package com.dorlatix.renwoxue.bbs.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.dorlatix.renwoxue.utils.DpiUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 帖子中的图片: 宽度为屏幕宽度减去offset(dp), 高度按加载到的图片比例自适应
 */
public class AutoFitView extends SimpleDraweeView {

    public AutoFitView(Context context, int offset) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(DpiUtils.getWidth() - DpiUtils.dipTopx(offset),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setUri(Uri uri) {
        // Passing the previous controller lets Fresco reuse it rather than build a new one on
        // every setUri call.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Skips the ratio when no info arrived or the height is zero, which would
                        // otherwise give an infinite ratio; the view then keeps its earlier aspect
                        // ratio.
                        if (imageInfo != null && imageInfo.getHeight() > 0) {
                            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }
}
