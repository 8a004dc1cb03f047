/*
 * Lists images in a RecyclerView from a list of path strings, each parsed as a URI into a Fresco
 * view, and forwards taps and long presses to an optional OnItemClickListener. The listener must
 * be set before items are bound, since handlers are only attached during binding.
 */
package com.dorlatix.renwoxue.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;

import java.util.List;

public class AnalysisRecycleAdapter extends RecyclerView.Adapter<AnalysisRecycleAdapter.MyViewHolder> {
	private Context context;
	
	private List<String> mPaths;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.mOnItemClickListener = onItemClickListener;
	}
	
	/**
	 * Set through setOnItemClickListener; when it is null, binding attaches no click handlers.
	 */
	private OnItemClickListener mOnItemClickListener;

	/**
	 * 构造函数
	 * @param context
	 * @param paths 图片的path
	 */
	public AnalysisRecycleAdapter( Context context,List<String> paths) {
		mPaths = paths;
		this.context = context;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.analysis_image, parent,false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
		 viewHolder.mImage.setImageURI(Uri.parse(mPaths.get(position)));
		//判断是否设置了监听器
		if (mOnItemClickListener!=null){
			viewHolder.mImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Reports the position captured at bind time, not the holder's current adapter
					// position.
					mOnItemClickListener.onItemClick(viewHolder.mImage, position);//调用自定义接口的方法
				}
			});
			viewHolder.mImage.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					mOnItemClickListener.onItemLongClick(viewHolder.mImage, position);//调用自定义接口的方法
					// Returning true consumes the long press, so a plain click does not fire after it.
					return true;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// mPaths must not be null; an empty list gives zero items, the same as its size.
		return (!mPaths.isEmpty())?mPaths.size():0;

	}



	class MyViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView mImage;
		public MyViewHolder(View itemView) {
			super(itemView);
			mImage=(SimpleDraweeView) itemView.findViewById(R.id.analysis_iv);
		}
	}

	public interface OnItemClickListener{
		void onItemClick(View view,int position);
		void onItemLongClick(View view,int position);
	}

	
}
