/*
 * Describes one field of a calculation form as a mutable bean: a caller builds it with setters and
 * then passes it through an Intent. That requires the whole object, including the
 * LoanCalcSubItemPair entries in itemDictionary, to be serializable. Field initializers supply the
 * defaults, and the two tip getters derive their text from the bounds and the unit.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 贷款/提取测算表单中的一项 (输入框、开关或单选), 由 CalcDataService 构造, 经 Intent 交给 LoanCalcActivity。
 * itemKey 为提交的字段名 ("*" 之后的部分不提交, 以便几项共用一个字段名), itemValue 为当前值。
 * 默认: 可用、必填、无长度限制 (maxLength -1)、无上下限 (NaN)、单位倍数 1、单选项横排。
 */
public class LoanCalcItemData implements Serializable {

    /**
     * 表单项的类型
     */
    public enum LoanCalcItemType {
        Edit, Switch, Radio
    }

    /**
     * 与上一项之间的分隔: 无、细线、空白
     */
    public enum LoanCalcSplitType {
        None, Line, Space
    }

    /**
     * 输入框的数据类型
     */
    public enum LoanCalcEditInputType {
        Text, Number, Double
    }

    /**
     * 单选项的排列方向
     */
    public enum LoanCalcOrientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * For example, the keys "rate*1" and "rate*2" both submit as "rate".
     */
    private String itemKey;
    /**
     * Has no default, so it stays null until setItemType is called.
     */
    private LoanCalcItemType itemType;
    private LoanCalcSplitType splitType = LoanCalcSplitType.None;
    private LoanCalcOrientation itemOrientation = LoanCalcOrientation.HORIZONTAL;
    private String itemDesc;
    private String itemValue;
    private String itemUnit;
    /**
     * For example, an input of 50 with unit value 10000 becomes 500000; the default 1.0 leaves
     * input unchanged.
     */
    private double itemUnitValue = 1.0d;
    private String editHint = "请输入";
    private LoanCalcEditInputType editDataType = LoanCalcEditInputType.Text;
    private int maxLength = -1;
    /**
     * NaN is the "no bound" marker. Any comparison with NaN is false, so a check such as value <
     * minValue never fires while unset; test for it with Double.isNaN.
     */
    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;
    private String regularExpression;
    private boolean isEnable = true;
    /**
     * This class has no setter for it, so it keeps its false default unless set some other way.
     */
    private boolean isAllowEmpty = false;
    private boolean pageDescEnable = false;
    /**
     * Null until setItemDictionary is called.
     */
    private ArrayList<LoanCalcSubItemPair> itemDictionary;

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public LoanCalcItemType getItemType() {
        return itemType;
    }

    public void setItemType(LoanCalcItemType itemType) {
        this.itemType = itemType;
    }

    public LoanCalcSplitType getSplitType() {
        return splitType;
    }

    public void setSplitType(LoanCalcSplitType splitType) {
        this.splitType = splitType;
    }

    public LoanCalcOrientation getItemOrientation() {
        return itemOrientation;
    }

    public void setItemOrientation(LoanCalcOrientation itemOrientation) {
        this.itemOrientation = itemOrientation;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    /**
     * 单位对应的倍数, 提交前输入值乘以它, 如万元为 10000
     */
    public double getItemUnitValue() {
        return itemUnitValue;
    }

    public void setItemUnitValue(double itemUnitValue) {
        this.itemUnitValue = itemUnitValue;
    }

    public String getEditHint() {
        return editHint;
    }

    public void setEditHint(String editHint) {
        this.editHint = editHint;
    }

    public LoanCalcEditInputType getEditDataType() {
        return editDataType;
    }

    public void setEditDataType(LoanCalcEditInputType editDataType) {
        this.editDataType = editDataType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * For example, minValue 1 with unit "万元" gives "不能小于1万元". With no bound set, the NaN prints as
     * "NaN".
     */
    public String getMinTip() {
        return "不能小于" + formatNumber(minValue) + unitText();
    }

    public String getMaxTip() {
        return "不能大于" + formatNumber(maxValue) + unitText();
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * The same text is returned whatever regularExpression holds.
     */
    public String getRegularExpressionTip() {
        return "格式错误！";
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * The setter name carries the "Is" prefix while the getter is isEnable().
     */
    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean getIsAllowEmpty() {
        return isAllowEmpty;
    }

    /**
     * 选中选项时是否用选项的 pageDesc 更新页底说明
     */
    public boolean getPageDescEnable() {
        return pageDescEnable;
    }

    public void setPageDescEnable(boolean pageDescEnable) {
        this.pageDescEnable = pageDescEnable;
    }

    public ArrayList<LoanCalcSubItemPair> getItemDictionary() {
        return itemDictionary;
    }

    public void setItemDictionary(ArrayList<LoanCalcSubItemPair> itemDictionary) {
        this.itemDictionary = itemDictionary;
    }

    /**
     * 整数不带小数部分, 如 100.0 写作 "100"
     */
    private static String formatNumber(double value) {
        // Whole values go through a long to drop the ".0". Other values use Double's own text,
        // which turns scientific past ten million: 12345678.5 gives "1.23456785E7".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private String unitText() {
        // A null unit adds nothing, so the tip ends with the number.
        return itemUnit == null ? "" : itemUnit;
    }
}
