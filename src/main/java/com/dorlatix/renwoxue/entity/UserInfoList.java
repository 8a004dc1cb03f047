/*
 * One label and value row for the profile screen, built directly by its constructor and not
 * changeable afterwards through its methods.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:个人信息页的一行
 */
public class UserInfoList {
    private String title;
    private String value;

    public UserInfoList(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
