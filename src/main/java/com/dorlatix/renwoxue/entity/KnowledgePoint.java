/*
 * Holds only the display name of one knowledge point under a unit.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:单元下的知识点, UnitList 的子项
 */
public class KnowledgePoint {
    private String name;

    public String getName() {
        return name;
    }
}
