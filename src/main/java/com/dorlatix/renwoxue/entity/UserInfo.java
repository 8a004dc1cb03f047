/*
 * Holds the logged-in user's profile. Most display fields have setters so edits can update the
 * object in place, while number, classId and className can only be read. Because it is stored as
 * JSON and is Serializable, renaming a field changes its stored form, and a renamed field would no
 * longer be read back from JSON saved earlier.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;

/**
 * Description:登录用户的信息(/user/login 的响应), 以 Gson JSON 存在 pref "user_info"
 * classId 为 0 表示没有班级
 */
public class UserInfo implements Serializable {
    private String avatar;
    private String phone;
    private String nickname;
    private String number;
    private String name;
    /**
     * A primitive int, so when the JSON lacks it Gson leaves 0, which reads the same as having no
     * class.
     */
    private int classId;
    private String className;
    private String sex;
    private String email;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Prints every field, phone and email included, with strings in single quotes and classId
        // unquoted, for example UserInfo{avatar='a.png', ..., classId=0, ...}.
        return "UserInfo{" +
                "avatar='" + avatar + '\'' +
                ", phone='" + phone + '\'' +
                ", nickname='" + nickname + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", classId=" + classId +
                ", className='" + className + '\'' +
                ", sex='" + sex + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
