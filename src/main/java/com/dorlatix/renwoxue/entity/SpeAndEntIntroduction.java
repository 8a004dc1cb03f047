/*
 * Shared by the specialty and enterprise introduction lists, since both carry the same fields: id,
 * title, video address, content and creation time, all Strings with getters only.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:专业介绍或企业介绍的一项(/specialty/introduction, /enterprise/introduction)
 */
public class SpeAndEntIntroduction {
    private String id;
    private String title;
    private String videoUrl;
    private String content;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
