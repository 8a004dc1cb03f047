/*
 * One forum topic or reply, Serializable so it can be put in an extra. Only id is numeric; every
 * other value, the creation time included, is a String shown as is, and contentImage has to be
 * split before its images can be loaded.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;

/**
 * Description:帖子或回复(/bbs/topic/list, /bbs/reply/List)
 * contentImage 是以 ";" 连接的图片地址
 */
public class Post implements Serializable {
    private int id;
    private String avatar;
    private String creator;
    private String createTime;
    /**
     * 回复数, 直接交给 TextView.setText, 所以是 String
     */
    private String replies;
    private String title;
    private String content;
    /**
     * With two images the value looks like "a.jpg;b.jpg", which split(";") turns into two
     * addresses.
     */
    private String contentImage;

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplies() {
        return replies;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContentImage() {
        return contentImage;
    }
}
