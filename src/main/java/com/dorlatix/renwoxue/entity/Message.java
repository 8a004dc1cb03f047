/*
 * One message in a thread, carrying author name, avatar, time and text; getType returns the raw
 * int code, and values other than the two listed have no meaning defined here.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:留言详情里的一条消息
 * type: 1 我的留言, 2 老师的回复
 */
public class Message {
    private int type;
    private String creator;
    private String time;
    private String content;
    private String avatar;

    public int getType() {
        return type;
    }

    public String getCreator() {
        return creator;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }
}
