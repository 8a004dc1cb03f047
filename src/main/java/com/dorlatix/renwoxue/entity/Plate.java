/*
 * Describes one forum board: image, name, description, creator and creation time for display, plus
 * an id that identifies the board when its posts are opened. Only getters exist, so none of the
 * fields can be changed through this class.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:论坛板块(/bbs/plate/list)
 */
public class Plate {
    /**
     * String: 作为 Intent extra "plateId" 传给 PostsFragment, 那里用 getString 读取
     */
    private String id;
    private String image;
    private String name;
    private String description;
    private String creator;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreateTime() {
        return createTime;
    }
}
