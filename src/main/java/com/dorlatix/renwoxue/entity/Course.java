/*
 * One course a user can apply for, with its id, name and join status; status is a raw int, so
 * callers compare it with the codes listed below.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:可申请的科目(/courseList)
 * status: 0 未加入, 1 审核中, 2 已加入, 3 默认科目
 */
public class Course {
    private int courseId;
    private String courseName;
    private int status;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getStatus() {
        return status;
    }
}
