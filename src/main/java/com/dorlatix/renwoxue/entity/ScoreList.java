/*
 * One score record: test name, course name, when it was taken and the score, all kept as Strings,
 * so the score is treated as text and never compared as a number here.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:我的成绩的一项(/score/list)
 */
public class ScoreList {
    private String testName;
    private String courseName;
    private String createTime;
    private String score;

    public String getTestName() {
        return testName;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getScore() {
        return score;
    }
}
