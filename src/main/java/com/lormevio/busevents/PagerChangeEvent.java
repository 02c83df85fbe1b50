/*
 * Event pairing a pager position with a list's first visible item, both set only by the
 * constructor.
 */
package com.lormevio.busevents;

public class PagerChangeEvent {
    int pos; // vp 的当前位置
    int listFirstItem; // listview 的 第一个显示位置

    public PagerChangeEvent(int pos , int listFirstItem) {
        this.pos = pos;
        this.listFirstItem = listFirstItem;
    }

    public int getPos() {
        return pos;
    }

    public int getListFirstItem() {
        return listFirstItem;
    }
}
