/*
 * Holds one group of a vocabulary listing: a group heading and the Vocabulary entries under it,
 * giving a two-level group-and-children structure.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description:词汇列表，用于显示词汇表结构的信息
 */

public class VocabularyList implements Serializable {
    private String group;
    private ArrayList<Vocabulary> child;

    public VocabularyList() {
    }

    public VocabularyList(String group, ArrayList<Vocabulary> child) {
        this.group = group;
        this.child = child;
    }

    /**
     * getTitle and setTitle read and write the group field; there is no separate accessor named
     * after group.
     */
    public String getTitle() {
        return group;
    }

    public void setTitle(String title) {
        this.group = title;
    }

    public ArrayList<Vocabulary> getChild() {
        return child;
    }

    public void setChild(ArrayList<Vocabulary> child) {
        this.child = child;
    }

    @Override
    public String toString() {
        // The output includes child, so its text depends on how Vocabulary implements toString.
        return "VocabularyList{" +
                "group='" + group + '\'' +
                ", child=" + child +
                '}';
    }
}
