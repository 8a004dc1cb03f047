/*
 * Read-only title and content pair for one entry about the college; no constructor or setter sets
 * them here.
 */
package com.dorlatix.renwoxue.entity;

/**
 * Description:关于学院的一项(/about/school)
 */
public class AboutCollege {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
