/*
 * One course-introduction entry: a name and its descriptive text, exposed only through getters.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:课程介绍的一项(/course/introduction)
 */
public class CourseList {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
