/*
 * Draws the first-level chapter rows of the directory tree by putting the IconTreeItem's text into
 * the profile-node layout.
 */
package com.dorlatix.renwoxue.learning.classroom.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.unnamed.b.atv.model.TreeNode;

public class ProfileHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    public ProfileHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final IconTreeItemHolder.IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without a parent; the holder only returns the view and does not attach it
        // anywhere.
        final View view = inflater.inflate(R.layout.layout_profile_node,null,false);

        TextView tvValue = (TextView) view.findViewById(R.id.tv_classroom_one_node_value);
        tvValue.setText(value.text);

        return view;
    }

    /**
     * This row has no expand indicator, so toggling changes nothing.
     */
    @Override
    public void toggle(boolean active) {
    }

    /**
     * Overrides the base holder's container style with the custom style for this holder's nodes.
     */
    @Override
    public int getContainerStyle() {
        return R.style.TreeNodeStyleCustom;
    }
}
