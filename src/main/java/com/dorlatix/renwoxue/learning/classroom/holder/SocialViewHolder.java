/*
 * Draws the third-level item rows of the directory tree, each showing the single string carried by
 * a SocialItem.
 */
package com.dorlatix.renwoxue.learning.classroom.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.unnamed.b.atv.model.TreeNode;

public class SocialViewHolder extends TreeNode.BaseNodeViewHolder<SocialViewHolder.SocialItem> {

    public SocialViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final SocialItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.layout_social_node,null,false);
        TextView valueView = (TextView) view.findViewById(R.id.tv_classroom_three_node_value);
        // The item's name is the only text bound to the row.
        valueView.setText(value.value);

        return view;
    }

    /**
     * Item nodes are given no children, so there is no expand state to show.
     */
    @Override
    public void toggle(boolean active) {
    }

    /**
     * Value type holding only the display name of a third-level item.
     */
    public static class SocialItem {
        public String value;

        public SocialItem(String value) {
            this.value = value;
        }
    }
}
