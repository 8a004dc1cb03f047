/*
 * One piece of learning material for a knowledge point: a title, body text and an optional image
 * address, all read-only through getters.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:网上教室中知识点的一条资料
 */

public class Datum {
    private String title;       //标题
    private String content;     //文字内容
    private String imageUrl;    //图片地址，可为空

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
