/*
 * One course teacher with a full contact card: photo address, name, introduction, phone, email,
 * profession, working hours and office address. Every field is a String with only a getter, and no
 * formatting or validation happens here.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:任课教师(/course/teacher)
 */
public class TeacherList {
    private String imgUrl;
    private String name;
    private String introduction;
    private String phone;
    private String email;
    private String profession;
    private String workTime;
    private String address;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getProfession() {
        return profession;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getAddress() {
        return address;
    }
}
