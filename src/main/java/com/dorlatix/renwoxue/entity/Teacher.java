/*
 * One teacher on the message board: avatar, name, a tag text and a boolean mark, which is exposed
 * as isMark.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:留言板上的老师
 */
public class Teacher {
    private String avatar;
    private String name;
    private boolean mark;
    private String tag;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public boolean isMark() {
        return mark;
    }

    public String getTag() {
        return tag;
    }
}
