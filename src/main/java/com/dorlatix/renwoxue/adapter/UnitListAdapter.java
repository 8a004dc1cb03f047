/*
 * Builds an expandable list whose group rows show each UnitList's name and whose child rows show
 * the names of that unit's children. The hosting code sets state through three setters.
 * setClickPoint marks the group whose arrow should animate the next time it is drawn.
 * setGroupPoint and setChildPoint together mark the one child drawn in the highlight color. These
 * values are read only while rows are built, so the list must be redrawn after they change. A mark
 * of 2 adds a lock icon beside every child.
 */
package com.dorlatix.renwoxue.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.UnitList;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of units, each group row showing a unit name and its children being
 * KnowledgePoint items.
 */
public class UnitListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Mode flag from the constructor; only the value 2 changes rendering, by adding the lock
	 * drawable in getChildView.
	 */
	private int mark;

	public UnitListAdapter() {

	}

	/**
	 * mContext must be non-null here, since both row builders inflate layouts and fetch resources
	 * through it.
	 */
	public UnitListAdapter(Context context, List<UnitList> data, int mark) {
		mContext = context;

		this.unitLists = data;
		this.mark = mark;
	}

	/**
	 * This initializer runs before any constructor body, so the list passed to the three-argument
	 * constructor replaces it; the no-argument constructor keeps this empty list and getGroupCount
	 * returns 0.
	 */
	private List<UnitList> unitLists = new ArrayList<UnitList>();

	private int nGroupPoint = -1; // 点击组件位置
	private int nChildPoint = -1; // 点击子组件位置
	
	/**
	 * -1 matches no group position, so no arrow animates until a caller sets a real one.
	 */
	private int clickPoint = -1;

	public void setClickPoint(int point) {
		clickPoint = point;
	}

	public void setGroupPoint(int point) {
		nGroupPoint = point;
	}

	public void setChildPoint(int point) {
		nChildPoint = point;
	}

	@Override
	public int getGroupCount() {
		return unitLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return unitLists.get(groupPosition).getChild().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return unitLists.get(groupPosition).getName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return unitLists.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so an id is unique only within its group;
		// hasStableIds returns false accordingly.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class UnitListHead {
		TextView head;
		ImageView arrow;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not used, so every group row
		// starts from the layout's own arrow image.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.expandablelist_head, null);
		UnitListHead unitListHead = new UnitListHead();
		unitListHead.head = (TextView) view
				.findViewById(R.id.expandable_list_head);
		unitListHead.arrow = (ImageView) view.findViewById(R.id.arrow);

		if (isExpanded) {

			unitListHead.arrow.setImageResource(R.mipmap.icon_up_arrow_b03);

			// Only the group last passed to setClickPoint animates; other expanded groups show the
			// up arrow without motion.
			if (groupPosition == clickPoint) {
				
				// The arrow spins from 180 to 0 degrees over 200 ms, ending at its normal
				// orientation with the new image in place.
				PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat(
						"rotation", 180, 0);

				ObjectAnimator.ofPropertyValuesHolder(unitListHead.arrow,
						rotation).setDuration(200).start();
			}

		} else if (groupPosition == clickPoint) {
			// Collapsed groups other than the clicked one skip this branch and keep whatever arrow
			// the inflated layout defines.
			unitListHead.arrow.setImageResource(R.mipmap.icon_d_arrow_b03);

			PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat(
					"rotation", 180, 0);

			ObjectAnimator.ofPropertyValuesHolder(unitListHead.arrow, rotation)
					.setDuration(200).start();
		}

		unitListHead.head.setText(unitLists.get(groupPosition).getName());

		return view;
	}

	class UnitListChild {
		TextView child;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		UnitListChild unitListChild;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandablelist_child, null);
			unitListChild = new UnitListChild();
			unitListChild.child = (TextView) convertView
					.findViewById(R.id.expandable_list_child);
			convertView.setTag(unitListChild);
		} else {
			unitListChild = (UnitListChild) convertView.getTag();
		}
		
		String child = unitLists.get(groupPosition).getChild()
				.get(childPosition).getName();

		// 添加小锁标识
		if (mark == 2) {
			
			Drawable drawable = mContext.getResources().getDrawable(
					R.mipmap.suo);
			/// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The right-hand slot puts the lock after the name, with 20 px of padding between
            // them.
            unitListChild.child.setCompoundDrawables(null, null, drawable, null);

			unitListChild.child.setCompoundDrawablePadding(20);

		}
		
		unitListChild.child.setText(child);

		// Both indices must match: with group 1 and child 2 set, only that child is blue_03 and
		// child 2 of group 0 stays gray_66. Each branch sets the color explicitly because a
		// recycled row may still carry the other one.
		if (groupPosition == nGroupPoint && childPosition == nChildPoint) {
			unitListChild.child.setTextColor(mContext.getResources().getColor(
					R.color.blue_03));
		} else {
			unitListChild.child.setTextColor(mContext.getResources().getColor(
					R.color.gray_66));
		}

		return convertView;
	}

}
