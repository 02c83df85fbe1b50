/*
 * Generic container for one page's data: a key, a description, enable and loaded flags, and an
 * item list that add, get and size wrap directly.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LoanCalcPageData<T> implements Serializable {
    private String pageKey;
    private boolean isEnable;
    private boolean isLoaded;
    private String pageDesc;
    /**
     * Serializing this object only succeeds if every stored T is itself serializable.
     */
    private ArrayList<T> listData;

    /**
     * Starts enabled and not loaded, with an empty list, so add works without any setup and size
     * returns 0.
     */
    public LoanCalcPageData() {
        isEnable = true;
        isLoaded = false;
        listData = new ArrayList<>();
    }

    public void add(T data) {
        listData.add(data);
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to size minus one, since there is
     * no default value.
     */
    public T get(int index) {
        return listData.get(index);
    }

    public int size() {
        return listData.size();
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public boolean getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean getIsLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in size and get.
     */
    public ArrayList<T> getListData() {
        return listData;
    }

    public String getPageDesc() {
        return pageDesc;
    }

    public void setPageDesc(String pageDesc) {
        this.pageDesc = pageDesc;
    }

    @Override
    public String toString() {
        return "LoanCalcPageData{" +
                "pageKey='" + pageKey + '\'' +
                ", isEnable=" + isEnable +
                ", isLoaded=" + isLoaded +
                ", pageDesc='" + pageDesc + '\'' +
                ", listData=" + listData +
                '}';
    }
}
