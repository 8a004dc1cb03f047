/*
 * One course the user has joined: the numeric course id and its display name.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:已加入的科目(/user/course/joinedList)
 */
public class SubjectList {
    private int courseId;
    private String courseName;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }
}
