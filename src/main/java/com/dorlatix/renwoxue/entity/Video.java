/*
 * One video with thumbnail and video addresses, title, content and creation time, Serializable so
 * it can be passed as an extra. The no-argument constructor leaves every field null; the
 * seven-argument one sets them in the order id, imageUrl, videoUrl, courseId, title, content,
 * createTime. id and courseId have no getters, so once set they cannot be read through this class.
 */
package com.dorlatix.renwoxue.entity;

import java.io.Serializable;

/**
 * Description:视频(/study/course/video), 也由专业/企业介绍构造
 * courseId 是所属科目, 应用里不读取
 */
public class Video implements Serializable {
    private String id;
    private String imageUrl;
    private String videoUrl;
    private String courseId;
    private String title;
    private String content;
    private String createTime;

    public Video() {
    }

    public Video(String id, String imageUrl, String videoUrl, String courseId, String title, String content, String createTime) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.courseId = courseId;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
