/*
 * One test set, from either integration training or mock exams: its numeric id and name.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:综合训练或模拟考试的一套题(/study/integration/test, /study/mock/exam)
 */
public class TestList {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
