/*
 * One college notice, Serializable so it can go into an Intent or Bundle extra; the body is
 * returned as HTML and the creation time is kept as text, not parsed.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;

/**
 * Description:学院通知(/school/notice), content 为 HTML
 */
public class CollegeNotify implements Serializable {
    private String title;
    private String content;
    private String createTime;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
