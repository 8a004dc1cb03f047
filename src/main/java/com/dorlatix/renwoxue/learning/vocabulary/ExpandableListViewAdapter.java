/*
 * Adapts a list of group titles and a parallel list of child lists to an ExpandableListView, where
 * the children of group i are childArray.get(i). Group rows show a title and an arrow that flips
 * with the expanded state. Child rows show a term and its definition. Both row types reuse
 * recycled views through small holder classes cached in the view tag.
 */
package com.dorlatix.renwoxue.learning.vocabulary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Vocabulary;

import java.util.List;

/**
 * 课程词汇列表：组为词汇分组标题，子项显示词汇和释义。
 * 直接持有VocabularyFragment的两个列表，列表内容变化后调用notifyDataSetChanged即可。
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Both lists are held by reference; childArray needs an entry at every group index, though an
     * entry may be null.
     */
    private List<String> groupArray;
    private List<List<Vocabulary>> childArray;

    public ExpandableListViewAdapter(Context context, List<String> groupArray, List<List<Vocabulary>> childArray) {
        mContext = context;
        this.groupArray = groupArray;
        this.childArray = childArray;
    }

    @Override
    public int getGroupCount() {
        return groupArray.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Vocabulary> children = childArray.get(groupPosition);
        // A null child list counts as zero children, so getChild and getChildView are never asked
        // for that group.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childArray.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and hasStableIds returns false, so an id may point to a different
        // item after the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false applies the row's layout params without
            // attaching the row; the list attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelist_head, parent, false);
            holder = new GroupHolder();
            holder.head = (TextView) convertView.findViewById(R.id.expandable_list_head);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.head.setText(groupArray.get(groupPosition));
        // The arrow is set on every bind, because a recycled header may come from a group in the
        // other state.
        holder.arrow.setImageResource(isExpanded ? R.mipmap.icon_up_arrow_b03 : R.mipmap.icon_d_arrow_b03);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_vocabulary_child, parent, false);
            holder = new ChildHolder();
            holder.term = (TextView) convertView.findViewById(R.id.tv_vocabulary_term);
            holder.definition = (TextView) convertView.findViewById(R.id.tv_vocabulary_definition);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        Vocabulary vocabulary = childArray.get(groupPosition).get(childPosition);
        holder.term.setText(vocabulary.getTerm());
        holder.definition.setText(vocabulary.getDefinition());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are reported as not selectable, so they act only as display rows.
        return false;
    }

    private class GroupHolder {
        TextView head;
        ImageView arrow;
    }

    private class ChildHolder {
        TextView term;
        TextView definition;
    }
}
