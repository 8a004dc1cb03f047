/*
 * Shows one remote image in a dialog that closes when the user touches outside it. The constructor
 * percent-encodes the given URL once and stores it in imgUrl. onCreate then builds a Fresco view
 * that shows a loading placeholder, fits the image centred, switches to a failure image if the
 * load fails and plays animated images. That view becomes the dialog's whole content.
 */
package com.dorlatix.renwoxue.learning.classroom.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.utils.DpiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageViewer extends ProgressDialog {

    private Context mContext;
    private SimpleDraweeView mAutoFixImageView;

    private String imgUrl;


    public ImageViewer(Context context, String imgUrls) {
        super(context);
        mContext = context;
        try {
            // Encode the URL while keeping the scheme, path, query and fragment separators and
            // existing escapes readable; a space becomes %20, as in a path
            imgUrl = URLEncoder.encode(imgUrls, "utf-8").replace("%3A", ":").replace("%2F", "/")
                    .replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%23", "#")
                    .replace("%25", "%").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, imgUrl is left null and initView parses that null.
            e.printStackTrace();
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate sets up the ProgressDialog's own layout first. initView runs after it, so
        // its setContentView replaces that layout with the image view.
        initView();
    }

    private void initView() {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setFailureImage(getContext().getResources().getDrawable(R.mipmap.image_load_failure))
                    .setPlaceholderImage(getContext().getResources().getDrawable(R.drawable.loading))
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(imgUrl))
                    .setAutoPlayAnimations(true)
                    .build();
            // The view is at least as tall as the value DpiUtils.getWidth returns. This gives
            // FIT_CENTER an area to scale into before the image size is known.
            simpleDraweeView.setMinimumHeight(DpiUtils.getWidth());
            simpleDraweeView.setHierarchy(hierarchy);

            simpleDraweeView.setController(controller);
            setContentView(simpleDraweeView);


    }




}
