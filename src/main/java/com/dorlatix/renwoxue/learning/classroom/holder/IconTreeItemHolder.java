/*
 * Defines IconTreeItem, the icon and text value carried by the directory tree's first- and
 * second-level nodes, and a holder that inflates the icon-node layout.
 */
package com.dorlatix.renwoxue.learning.classroom.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.unnamed.b.atv.model.TreeNode;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    private TextView tvValue;
    private TextView arrowView;

    public IconTreeItemHolder(Context context) {
        super(context);


    }

    @Override
    public View createNodeView(final TreeNode node, final IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // The inflated layout is returned as it is; the holder applies neither the value's icon
        // nor its text.
        final View view = inflater.inflate(R.layout.layout_icon_node,null,false);

        return view;
    }

    @Override
    public void toggle(boolean active) {
    }


    /**
     * ProfileHolder and HeaderHolder both read only the text field of this value.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;

        public IconTreeItem(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }
}
