/*
 * Mutable paging counters with a plain getter and setter per field; the values are stored as
 * given, with no check that pn stays within tp.
 */
package com.lormevio.data;

/**
 * 分页信息, 对应应答中的 page: {"tr":总记录数, "tp":总页数, "pn":当前页码}。
 * 新建时全部为 0, 即尚未加载任何一页。
 */
public class RecordCount {
    private int tr;
    private int tp;
    private int pn;

    public int getTr() {
        return tr;
    }

    public void setTr(int tr) {
        this.tr = tr;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }
}
