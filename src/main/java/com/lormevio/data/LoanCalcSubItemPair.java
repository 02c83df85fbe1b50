/*
 * Holds one option of a loan-calculator switch or radio item together with the item and page keys
 * that the option switches on. It is built once through a chain of constructors and then only
 * read, except for its page footer text.
 */
package com.lormevio.data;

import java.io.Serializable;

/**
 * 测算表单中开关或单选项的一个选项: key 为提交的值, value 为显示的文字 (开关为 "true"/"false")。
 * 选中时启用 itemKeys 所列的本页表单项和 pageKeys 所列的页, 未选中时禁用它们。
 * itemKeysForeignAssociation 与 itemKeys 一一对应, 非空时列出 (逗号分隔) 另一些表单项的 key,
 * 只有这些表单项当前所选的选项也列出了该项时才启用它。pageDesc 为选中时显示的页底说明。
 */
public class LoanCalcSubItemPair implements Serializable {
    private String key;
    private String value;
    private String[] itemKeys;
    private String[] pageKeys;
    private String[] itemKeysForeignAssociation;
    private String pageDesc;

    public LoanCalcSubItemPair(String key, String value) {
        // The shorter constructors all delegate to the five-argument one and pass null for the
        // arrays they omit, so any of the three arrays may be null.
        this(key, value, null, null, null);
    }

    public LoanCalcSubItemPair(String key, String value, String[] itemKeys) {
        this(key, value, itemKeys, null, null);
    }

    public LoanCalcSubItemPair(String key, String value, String[] itemKeys, String[] pageKeys) {
        this(key, value, itemKeys, pageKeys, null);
    }

    public LoanCalcSubItemPair(String key, String value, String[] itemKeys, String[] pageKeys,
                               String[] itemKeysForeignAssociation) {
        this.key = key;
        this.value = value;
        // The arrays are stored by reference and the getters hand back the same arrays, so
        // changing one after construction also changes this option.
        this.itemKeys = itemKeys;
        this.pageKeys = pageKeys;
        this.itemKeysForeignAssociation = itemKeysForeignAssociation;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String[] getItemKeys() {
        return itemKeys;
    }

    public String[] getPageKeys() {
        return pageKeys;
    }

    public String[] getItemKeysForeignAssociation() {
        return itemKeysForeignAssociation;
    }

    public String getPageDesc() {
        return pageDesc;
    }

    /**
     * No constructor sets pageDesc, so it stays null until this setter runs.
     */
    public void setPageDesc(String pageDesc) {
        this.pageDesc = pageDesc;
    }
}
