/*
 * Shows a list of images, each item string parsed as a URI and loaded into a Fresco view, reusing
 * rows through a tag-stored holder so findViewById runs once per inflated row.
 */
package com.dorlatix.renwoxue.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.utils.DpiUtils;

public class AnalysisListAdapter extends ArrayAdapter<String> {
	private Context context;
	public AnalysisListAdapter(Context context, int resource) {
		super(context, resource);
		this.context=context;
	}
	/**
	 * 
	 * 设置每个item内容
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolders mHolders;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.analysis_image,null);
			mHolders=new ViewHolders();
			mHolders.mFrescoView=(SimpleDraweeView)convertView.findViewById(R.id.analysis_iv);
			convertView.setTag(mHolders);
		} else {
			mHolders=(ViewHolders)convertView.getTag();
		}
		 LinearLayout.LayoutParams cParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		 cParams.width = DpiUtils.getWidth();
		 // Each image is as wide as the screen width reported by DpiUtils and half as tall, e.g. a
		 // width of 1080 gives 1080 by 540; the params are rebuilt on every bind.
		 cParams.height=DpiUtils.getWidth()/2;
		 mHolders.mFrescoView.setLayoutParams(cParams);
		 mHolders.mFrescoView.setImageURI(Uri.parse(getItem(position)));
		 
		return convertView;
	}
	private class ViewHolders{
		SimpleDraweeView mFrescoView;
	}
}
