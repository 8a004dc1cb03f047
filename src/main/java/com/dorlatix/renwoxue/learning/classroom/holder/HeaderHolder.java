/*
 * Draws the second-level section rows of the directory tree: the IconTreeItem's text plus an arrow
 * that toggle switches between the up and down icons.
 */
package com.dorlatix.renwoxue.learning.classroom.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.unnamed.b.atv.model.TreeNode;

public class HeaderHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    /**
     * Set in createNodeView and read by toggle, so toggle must not run before the node's view is
     * created.
     */
    private ImageView arrowView;
    public HeaderHolder(Context context) {
        super(context);


    }

    @Override
    public View createNodeView(final TreeNode node, IconTreeItemHolder.IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.layout_header_node,null,false);

        TextView tvValue = (TextView) view.findViewById(R.id.tv_classroom_two_value);
        tvValue.setText(value.text);

        arrowView = (ImageView) view.findViewById(R.id.iv_classroom_two_arrow_icon);
        // Leaf sections hide the arrow with INVISIBLE, which still reserves its space so labels
        // line up with rows that have one.
        if (node.isLeaf()) {
            arrowView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void toggle(boolean active) {
        // An active value of true shows the up icon and false the down icon.
        arrowView.setImageDrawable(context.getResources().getDrawable(active ? R.mipmap.icon_classroom_node_up : R.mipmap.icon_classroom_node_down));
    }
}
