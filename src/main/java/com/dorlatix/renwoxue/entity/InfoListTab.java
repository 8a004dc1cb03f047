/*
 * Holds one row of an information list: a title, an int image resource id and a flag for whether
 * the row has new notices. The flag can be changed after construction through setIsHasNewInfo.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:信息列表的项
 */

public class InfoListTab {
    private boolean isHasNewInfo;   //当前项是否有新的通知
    private String title;           //标题
    private int imagePathId;             //图片资源id

    public InfoListTab() {
    }

    public InfoListTab(boolean isHasNewInfo, String title, int imagePathId) {
        this.isHasNewInfo = isHasNewInfo;
        this.title = title;
        this.imagePathId = imagePathId;
    }

    public boolean isHasNewInfo() {
        return isHasNewInfo;
    }

    public void setIsHasNewInfo(boolean isHasNewInfo) {
        this.isHasNewInfo = isHasNewInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns imagePathId, which is an int resource id rather than a path string.
     */
    public int getImagePath() {
        return imagePathId;
    }

    public void setImagePath(int imagePath) {
        this.imagePathId = imagePath;
    }

    @Override
    public String toString() {
        // imagePathId is wrapped in quotes like a string, so an id of 42 prints as
        // imagePathId='42'.
        return "InfoListTab{" +
                "isHasNewInfo=" + isHasNewInfo +
                ", title='" + title + '\'' +
                ", imagePathId='" + imagePathId + '\'' +
                '}';
    }
}
