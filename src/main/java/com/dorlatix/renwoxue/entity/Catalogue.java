/*
 * Recursive node: each child is itself a Catalogue, so the same getters walk every level of the
 * tree down to the leaves.
 */
package com.dorlatix.renwoxue.entity;

import java.util.List;

/**
 * Description:课程目录的一个节点(/course/catalogue), child 是下一级目录, 共三级
 */
public class Catalogue {
    private int id;
    private String name;
    private List<Catalogue> child;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Catalogue> getChild() {
        return child;
    }
}
