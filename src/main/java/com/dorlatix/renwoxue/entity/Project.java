/*
 * Describes one tile of a home grid: a numeric id, a layout background resource, an icon
 * background resource, an icon resource and a title. getProjectList builds the fixed set of six
 * tiles with ids 80001 to 80006. Each tile gets the background drawable and background mipmap with
 * its matching number, plus its own icon. A new list of new objects is returned on every call, so
 * a caller that changes its list or its tiles does not affect later calls.
 */
package com.dorlatix.renwoxue.entity;

import com.dorlatix.renwoxue.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Project implements Serializable {
    /**
     * Numeric key of a tile; the built-in list uses 80001 to 80006, one per entry.
     */
    private int projectId;
    /**
     * This field and the two icon fields hold Android resource ids taken from R.
     */
    private int layoutBackgroundId;
    private int iconBackgroundId;
    private int iconId;
    private String title;

    public Project() {
    }

    public Project(int projectId, int layoutBackgroundId, int iconBackgroundId, int iconId, String title) {
        this.projectId = projectId;
        this.layoutBackgroundId = layoutBackgroundId;
        this.iconBackgroundId = iconBackgroundId;
        this.iconId = iconId;
        this.title = title;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getLayoutBackgroundId() {
        return layoutBackgroundId;
    }

    public void setLayoutBackgroundId(int layoutBackgroundId) {
        this.layoutBackgroundId = layoutBackgroundId;
    }

    public int getIconBackgroundId() {
        return iconBackgroundId;
    }

    public void setIconBackgroundId(int iconBackgroundId) {
        this.iconBackgroundId = iconBackgroundId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取服务项目对象列表
     */
    public static List<Project> getProjectList() {
        // Allocated fresh on each call, so no list or Project instance is shared between callers.
        List<Project> projectList = new ArrayList<>();

        // Each block creates a new Project before setting its values and adding it; reusing one
        // instance instead would leave every list entry pointing at the same object with the last
        // tile's values.
        Project pro = new Project();
        pro.setProjectId(80001);
        pro.setLayoutBackgroundId(R.drawable.bg_home_gridview_1);
        pro.setIconBackgroundId(R.mipmap.bg_home_gridview_1_bg);
        pro.setIconId(R.mipmap.icon_home_document);
        pro.setTitle("网上教室");
        projectList.add(pro);

        pro = new Project();
        pro.setProjectId(80002);
        pro.setLayoutBackgroundId(R.drawable.bg_home_gridview_2);
        pro.setIconBackgroundId(R.mipmap.bg_home_gridview_2_bg);
        pro.setIconId(R.mipmap.icon_home_video);
        pro.setTitle("视频教学");
        projectList.add(pro);

        pro = new Project();
        pro.setProjectId(80003);
        pro.setLayoutBackgroundId(R.drawable.bg_home_gridview_3);
        pro.setIconBackgroundId(R.mipmap.bg_home_gridview_3_bg);
        pro.setIconId(R.mipmap.icon_home_specialized);
        pro.setTitle("同步训练");
        projectList.add(pro);

        pro = new Project();
        pro.setProjectId(80004);
        pro.setLayoutBackgroundId(R.drawable.bg_home_gridview_4);
        pro.setIconBackgroundId(R.mipmap.bg_home_gridview_4_bg);
        pro.setIconId(R.mipmap.icon_home_synthesis);
        pro.setTitle("综合训练");
        projectList.add(pro);

        pro = new Project();
        pro.setProjectId(80005);
        pro.setLayoutBackgroundId(R.drawable.bg_home_gridview_5);
        pro.setIconBackgroundId(R.mipmap.bg_home_gridview_5_bg);
        pro.setIconId(R.mipmap.icon_home_test);
        pro.setTitle("模拟考试");
        projectList.add(pro);

        pro = new Project();
        pro.setProjectId(80006);
        pro.setLayoutBackgroundId(R.drawable.bg_home_gridview_6);
        pro.setIconBackgroundId(R.mipmap.bg_home_gridview_6_bg);
        pro.setIconId(R.mipmap.icon_home_vocabulary);
        pro.setTitle("课程词汇");
        projectList.add(pro);

        return projectList;
    }

}
