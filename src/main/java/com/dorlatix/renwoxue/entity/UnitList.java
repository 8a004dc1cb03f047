/*
 * One unit of a course: its name and the knowledge points listed under it.
 */
package com.dorlatix.renwoxue.entity;

import java.util.List;

/**
 * Description:单元, child 是它的知识点
 */
public class UnitList {
    private String name;
    private List<KnowledgePoint> child;

    public String getName() {
        return name;
    }

    public List<KnowledgePoint> getChild() {
        return child;
    }
}
