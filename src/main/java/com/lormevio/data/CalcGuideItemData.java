/*
 * Plain holder for one guide entry, filled through its setters with a title (lname) and a link
 * (llink); it does no parsing of its own.
 */
package com.lormevio.data;

/**
 * 贷款/缴存指南中的一条教程: 标题与网页链接, 来自 results.data[] 的 lname、llink。
 */
public class CalcGuideItemData {
    private String lname;
    private String llink;

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getLlink() {
        return llink;
    }

    public void setLlink(String llink) {
        this.llink = llink;
    }
}
