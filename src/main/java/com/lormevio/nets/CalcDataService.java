/*
 * Builds the form definitions for two calculators, chosen by a city code string, as lists of pages
 * that each hold an ordered list of input items. Each item gets a key, a widget type (edit box,
 * switch or radio), a label, a unit, numeric limits and a validation pattern. Choice items also
 * get a list of code/label pairs, and some pairs carry arrays naming other item keys or page keys.
 * In every branch, a named item or page is built enabled only when each choice that names it is
 * its switch's default, so the tree starts consistent with its defaults. Both methods are static,
 * share no state and allocate new objects on every call.
 */
package com.lormevio.nets;

import com.lormevio.data.LoanCalcItemData;
import com.lormevio.data.LoanCalcPageData;
import com.lormevio.data.LoanCalcSubItemPair;

import java.util.ArrayList;

/**
 * Holds only static factory methods and no fields, so nothing carries over between calls, and each
 * returned list, page, item and pair list is newly created. Both methods follow the same shape.
 * They compare the code against four literals in turn, build the pages for the matching branch,
 * append them and return. Calling equals on the literal rather than on cityCode means a null code
 * matches no branch instead of throwing.
 */
public class CalcDataService {

    /**
     * Returns three pages, keyed first, second and third in that order, for each of the four
     * recognised codes, and an empty list for any other code, null included. defaultBalance is
     * only copied into a gjjBalance item. Only the Shanghai and Shenzhen branches create that
     * item, so for the other two codes the argument does not affect the result. In every branch,
     * page 'second' is built disabled and is named by the '1' choice of the hasmarried switch on
     * page one.
     */
    public static ArrayList<LoanCalcPageData<LoanCalcItemData>> getLoanCalcDataSource(String cityCode, String defaultBalance){
        ArrayList<LoanCalcPageData<LoanCalcItemData>> dataSource = new ArrayList<LoanCalcPageData<LoanCalcItemData>>();
        // Largest loan layout. Page one has eight items, including a supplementary group hidden
        // behind the hasSHF switch. Page two repeats seven of them for the spouse with keys
        // prefixed by m. Page three holds the four purchase items that all four branches build
        // with the same keys.
        if("021".equals(cityCode)){//上海
            LoanCalcPageData<LoanCalcItemData> pageOne = new LoanCalcPageData<LoanCalcItemData>();
            pageOne.setPageKey("first");
            LoanCalcItemData itemData0 = new LoanCalcItemData();
            itemData0.setItemKey("gjjBalance");
            itemData0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData0.setItemDesc("您的公积金余额");
            // The caller's value seeds the field as given. Nothing in this method checks it
            // against the six-character limit or the pattern set a few lines below, so any such
            // checking happens, if at all, where the item is consumed.
            itemData0.setItemValue(defaultBalance);
            itemData0.setItemUnit("元");
            itemData0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            // Six characters cap a typed amount at 999999 yuan. With the minimum of 0, the
            // accepted range runs from 0 to 999999. The same pair of limits recurs on every yuan
            // amount in this method.
            itemData0.setMaxLength(6);
            itemData0.setMinValue(0);
            // Read as a whole-string match, the pattern admits either '0' or a run of digits not
            // starting with 0. For example, '2500' passes, but '02500', '-5' and '2.5' do not. The
            // identical literal is set on every Edit item in this file, so a change meant for all
            // numeric fields has to be repeated at each call.
            itemData0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData1 = new LoanCalcItemData();
            itemData1.setItemKey("gjjMonthHF");
            itemData1.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData1.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData1.setItemDesc("您的月缴存金额");
            // Starts blank. Unlike the balance above, it receives nothing from the caller, and the
            // same empty start is used for the spouse's monthly amount on page two.
            itemData1.setItemValue("");
            itemData1.setItemUnit("元");
            itemData1.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData1.setMaxLength(6);
            itemData1.setMinValue(0);
            itemData1.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData2 = new LoanCalcItemData();
            itemData2.setItemKey("gjjMonthHFRate");
            itemData2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData2.setItemDesc("缴存比例");
            // The default of 7 sits exactly on the lower bound set below. With min 7, max 100 and
            // a three-character limit, accepted values are 7 through 100. '6' is below the
            // minimum, and '101' fits the length but exceeds the maximum, so the range rather than
            // the length is the binding limit.
            itemData2.setItemValue("7");
            itemData2.setItemUnit("%");
            itemData2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData2.setMaxLength(3);
            itemData2.setMinValue(7);
            itemData2.setMaxValue(100);
            itemData2.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData3 = new LoanCalcItemData();
            // Switch items store their state as a code from the dictionary: '1' maps to the label
            // 'true' and '0' to 'false'. The default '1' therefore starts this switch on true.
            // Every Switch item in this file uses this same two-entry dictionary.
            itemData3.setItemKey("isHFFillSix");
            itemData3.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData3.setItemDesc("是否已连续缴纳6个月");
            itemData3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs3 = new ArrayList<LoanCalcSubItemPair>();
            pairs3.add(new LoanCalcSubItemPair("1", "true"));
            pairs3.add(new LoanCalcSubItemPair("0", "false"));
            itemData3.setItemDictionary(pairs3);
            // Default '0' (false) means the '1' choice, which names gjjSHF and isSHFFillSix, is
            // not selected at start. That is why both of those items are built with
            // setIsEnable(false) further down. Changing this default without flipping those two
            // flags would break the agreement between defaults and enable states that every branch
            // keeps.
            LoanCalcItemData itemData4 = new LoanCalcItemData();
            itemData4.setItemKey("hasSHF");
            itemData4.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData4.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData4.setItemDesc("是否有补充公积金");
            itemData4.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs4 = new ArrayList<LoanCalcSubItemPair>();
            // The third constructor argument is an array of item keys. Both names here match keys
            // of items added to pageOne further down, and the '0' pair passes no array at all.
            pairs4.add(new LoanCalcSubItemPair("1", "true", new String[]{"gjjSHF", "isSHFFillSix"}));
            pairs4.add(new LoanCalcSubItemPair("0", "false"));
            itemData4.setItemDictionary(pairs4);
            LoanCalcItemData itemData5 = new LoanCalcItemData();
            itemData5.setItemKey("gjjSHF");
            itemData5.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData5.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData5.setItemDesc("补充公积金余额");
            itemData5.setItemUnit("元");
            itemData5.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData5.setMaxLength(6);
            itemData5.setMinValue(0);
            // Built disabled to agree with hasSHF's default '0'. It also has no itemValue, unlike
            // the applicant's balance and monthly fields, which are set explicitly.
            itemData5.setIsEnable(false);
            itemData5.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData6 = new LoanCalcItemData();
            itemData6.setItemKey("isSHFFillSix");
            itemData6.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData6.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData6.setItemDesc("是否已连续缴纳6个月");
            itemData6.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs6 = new ArrayList<LoanCalcSubItemPair>();
            pairs6.add(new LoanCalcSubItemPair("1", "true"));
            pairs6.add(new LoanCalcSubItemPair("0", "false"));
            itemData6.setItemDictionary(pairs6);
            itemData6.setIsEnable(false);
            LoanCalcItemData itemData7 = new LoanCalcItemData();
            itemData7.setItemKey("hasmarried");
            itemData7.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData7.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData7.setItemDesc("是否已婚");
            itemData7.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs7 = new ArrayList<LoanCalcSubItemPair>();
            // This pair passes null for the item-key array and a one-element page-key array
            // instead, naming page 'second' rather than any item. Because the switch defaults to
            // '0', that page is built disabled below. The same pair appears unchanged in all four
            // branches.
            pairs7.add(new LoanCalcSubItemPair("1", "true", null, new String[]{"second"}));
            pairs7.add(new LoanCalcSubItemPair("0", "false"));
            itemData7.setItemDictionary(pairs7);
            // Insertion order is the page's item order. The two supplementary items sit directly
            // after the hasSHF switch that names them, and the married switch comes last, ahead of
            // the spouse page it names.
            pageOne.add(itemData0);
            pageOne.add(itemData1);
            pageOne.add(itemData2);
            pageOne.add(itemData3);
            pageOne.add(itemData4);
            pageOne.add(itemData5);
            pageOne.add(itemData6);
            pageOne.add(itemData7);

            LoanCalcPageData<LoanCalcItemData> pageSec = new LoanCalcPageData<LoanCalcItemData>();
            pageSec.setPageKey("second");
            // The key 'second' must equal the string in the married switch's page array for the
            // two to correspond. The disabled flag agrees with that switch's default '0'.
            pageSec.setIsEnable(false);
            // Spouse items repeat the applicant's set with an m prefix on each key (gjjBalance
            // becomes mgjjBalance, hasSHF becomes mhasSHF), so no key is shared between pages one
            // and two. This balance starts blank and does not take defaultBalance.
            LoanCalcItemData itemDataMG0 = new LoanCalcItemData();
            itemDataMG0.setItemKey("mgjjBalance");
            itemDataMG0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataMG0.setItemDesc("配偶的公积金余额");
            itemDataMG0.setItemValue("");
            itemDataMG0.setItemUnit("元");
            itemDataMG0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG0.setMaxLength(6);
            itemDataMG0.setMinValue(0);
            itemDataMG0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG1 = new LoanCalcItemData();
            itemDataMG1.setItemKey("mgjjMonthHF");
            itemDataMG1.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG1.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG1.setItemDesc("配偶的月缴存金额");
            itemDataMG1.setItemValue("");
            itemDataMG1.setItemUnit("元");
            itemDataMG1.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG1.setMaxLength(6);
            itemDataMG1.setMinValue(0);
            itemDataMG1.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG2 = new LoanCalcItemData();
            itemDataMG2.setItemKey("mgjjMonthHFRate");
            itemDataMG2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG2.setItemDesc("缴存比例");
            itemDataMG2.setItemValue("7");
            itemDataMG2.setItemUnit("%");
            itemDataMG2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG2.setMaxLength(3);
            itemDataMG2.setMinValue(7);
            itemDataMG2.setMaxValue(100);
            itemDataMG2.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG3 = new LoanCalcItemData();
            itemDataMG3.setItemKey("misHFFillSix");
            itemDataMG3.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemDataMG3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG3.setItemDesc("是否已连续缴纳6个月");
            itemDataMG3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairsMG3 = new ArrayList<LoanCalcSubItemPair>();
            pairsMG3.add(new LoanCalcSubItemPair("1", "true"));
            pairsMG3.add(new LoanCalcSubItemPair("0", "false"));
            itemDataMG3.setItemDictionary(pairsMG3);
            LoanCalcItemData itemDataMG4 = new LoanCalcItemData();
            itemDataMG4.setItemKey("mhasSHF");
            itemDataMG4.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemDataMG4.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataMG4.setItemDesc("是否有补充公积金");
            itemDataMG4.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairsMG4 = new ArrayList<LoanCalcSubItemPair>();
            // Names the spouse's supplementary items, mgjjSHF and misSHFFillSix. Both are built
            // disabled below, to agree with this switch's default '0', exactly as on page one.
            pairsMG4.add(new LoanCalcSubItemPair("1", "true", new String[]{"mgjjSHF", "misSHFFillSix"}));
            pairsMG4.add(new LoanCalcSubItemPair("0", "false"));
            itemDataMG4.setItemDictionary(pairsMG4);
            LoanCalcItemData itemDataMG5 = new LoanCalcItemData();
            itemDataMG5.setItemKey("mgjjSHF");
            itemDataMG5.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG5.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG5.setItemDesc("补充公积金余额");
            itemDataMG5.setItemUnit("元");
            itemDataMG5.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG5.setMaxLength(6);
            itemDataMG5.setMinValue(0);
            itemDataMG5.setIsEnable(false);
            itemDataMG5.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG6 = new LoanCalcItemData();
            itemDataMG6.setItemKey("misSHFFillSix");
            itemDataMG6.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemDataMG6.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG6.setItemDesc("是否已连续缴纳6个月");
            itemDataMG6.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairsMG6 = new ArrayList<LoanCalcSubItemPair>();
            pairsMG6.add(new LoanCalcSubItemPair("1", "true"));
            pairsMG6.add(new LoanCalcSubItemPair("0", "false"));
            itemDataMG6.setItemDictionary(pairsMG6);
            itemDataMG6.setIsEnable(false);
            pageSec.add(itemDataMG0);
            pageSec.add(itemDataMG1);
            pageSec.add(itemDataMG2);
            pageSec.add(itemDataMG3);
            pageSec.add(itemDataMG4);
            pageSec.add(itemDataMG5);
            pageSec.add(itemDataMG6);

            LoanCalcPageData<LoanCalcItemData> pageThd = new LoanCalcPageData<LoanCalcItemData>();
            // Page three gets no enable-flag call and is named by no pair in this branch. Its four
            // items are identical in all four loan branches, apart from Beijing's house-nature
            // labels.
            pageThd.setPageKey("third");
            LoanCalcItemData itemData10 = new LoanCalcItemData();
            itemData10.setItemKey("fund");
            itemData10.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData10.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData10.setItemDesc("实际购房款");
            itemData10.setItemUnit("万元");
            // The value 10000 matches the ten-thousand-yuan unit. For example, entering 150 stands
            // for 150 × 10000 = 1,500,000 yuan. The four-character limit caps entry at 9999, which
            // is 99,990,000 yuan.
            itemData10.setItemUnitValue(10000);
            itemData10.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData10.setMaxLength(4);
            itemData10.setMinValue(0);
            itemData10.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData12 = new LoanCalcItemData();
            itemData12.setItemKey("period");
            itemData12.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData12.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData12.setItemDesc("贷款期限");
            // The default of 30 sits on the upper bound. Two characters with min 1 and max 30
            // accept 1 through 30 years. '31' fits the length but not the maximum, and '0' passes
            // the pattern but not the minimum.
            itemData12.setItemValue("30");
            itemData12.setItemUnit("年");
            itemData12.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData12.setMaxLength(2);
            itemData12.setMinValue(1);
            itemData12.setMaxValue(30);
            itemData12.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData11 = new LoanCalcItemData();
            itemData11.setItemKey("houseType");
            itemData11.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData11.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData11.setItemDesc("您的房屋类型");
            // Radio codes are 0-based here: '0' first home and '1' second home, with '0' as the
            // default. Shenzhen's extract form uses 1-based codes for a similar choice.
            itemData11.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs11 = new ArrayList<LoanCalcSubItemPair>();
            pairs11.add(new LoanCalcSubItemPair("0", "首套房"));
            pairs11.add(new LoanCalcSubItemPair("1", "二套房"));
            itemData11.setItemDictionary(pairs11);
            LoanCalcItemData itemData13 = new LoanCalcItemData();
            itemData13.setItemKey("houseNature");
            itemData13.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData13.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData13.setItemDesc("您的房屋性质");
            itemData13.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs13 = new ArrayList<LoanCalcSubItemPair>();
            pairs13.add(new LoanCalcSubItemPair("0", "新房"));
            pairs13.add(new LoanCalcSubItemPair("1", "二手房"));
            pairs13.add(new LoanCalcSubItemPair("2", "保障房"));
            itemData13.setItemDictionary(pairs13);
            // Added as fund, period, houseType, houseNature. The variable numbers run 10, 12, 11,
            // 13, so they do not follow display order. To move a row, reorder these add calls
            // rather than the declarations.
            pageThd.add(itemData10);
            pageThd.add(itemData12);
            pageThd.add(itemData11);
            pageThd.add(itemData13);

            dataSource.add(pageOne);
            dataSource.add(pageSec);
            dataSource.add(pageThd);
        }else if("0571".equals(cityCode)){//杭州

            LoanCalcPageData<LoanCalcItemData> pageOne = new LoanCalcPageData<LoanCalcItemData>();
            pageOne.setPageKey("first");
            LoanCalcItemData itemData0 = new LoanCalcItemData();
            // The key gjjMonthHF is reused, but the label here asks for the average balance over
            // the last 12 months rather than a monthly deposit. The same key therefore carries a
            // different quantity for this code than for the other three cities. No itemValue is
            // set.
            itemData0.setItemKey("gjjMonthHF");
            itemData0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData0.setItemDesc("您的公积金近12个月平均余额");
            itemData0.setItemUnit("元");
            itemData0.setEditHint(" ");
            itemData0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData0.setMaxLength(6);
            itemData0.setMinValue(0);
            itemData0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData3 = new LoanCalcItemData();
            itemData3.setItemKey("isHFFillSix");
            itemData3.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData3.setItemDesc("是否已连续缴纳6个月");
            itemData3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs3 = new ArrayList<LoanCalcSubItemPair>();
            pairs3.add(new LoanCalcSubItemPair("1", "true"));
            pairs3.add(new LoanCalcSubItemPair("0", "false"));
            itemData3.setItemDictionary(pairs3);
            LoanCalcItemData itemData7 = new LoanCalcItemData();
            itemData7.setItemKey("hasmarried");
            itemData7.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData7.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData7.setItemDesc("是否已婚");
            itemData7.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs7 = new ArrayList<LoanCalcSubItemPair>();
            // Same page-naming pair as in Shanghai, so page 'second' below is disabled for the
            // same reason.
            pairs7.add(new LoanCalcSubItemPair("1", "true", null, new String[]{"second"}));
            pairs7.add(new LoanCalcSubItemPair("0", "false"));
            itemData7.setItemDictionary(pairs7);
            pageOne.add(itemData0);
            pageOne.add(itemData3);
            pageOne.add(itemData7);

            LoanCalcPageData<LoanCalcItemData> pageSec = new LoanCalcPageData<LoanCalcItemData>();
            pageSec.setPageKey("second");
            // Disabled to match the married switch's default. The spouse page here holds just the
            // 12-month average field and the six-month switch, under the same m-prefixed keys used
            // elsewhere.
            pageSec.setIsEnable(false);
            LoanCalcItemData itemDataMG0 = new LoanCalcItemData();
            itemDataMG0.setItemKey("mgjjMonthHF");
            itemDataMG0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataMG0.setItemDesc("配偶公积金近12月平均余额");
            itemDataMG0.setItemUnit("元");
            itemDataMG0.setEditHint(" ");
            itemDataMG0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG0.setMaxLength(6);
            itemDataMG0.setMinValue(0);
            itemDataMG0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG3 = new LoanCalcItemData();
            itemDataMG3.setItemKey("misHFFillSix");
            itemDataMG3.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemDataMG3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG3.setItemDesc("是否已连续缴纳6个月");
            itemDataMG3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairsMG3 = new ArrayList<LoanCalcSubItemPair>();
            pairsMG3.add(new LoanCalcSubItemPair("1", "true"));
            pairsMG3.add(new LoanCalcSubItemPair("0", "false"));
            itemDataMG3.setItemDictionary(pairsMG3);
            pageSec.add(itemDataMG0);
            pageSec.add(itemDataMG3);

            LoanCalcPageData<LoanCalcItemData> pageThd = new LoanCalcPageData<LoanCalcItemData>();
            pageThd.setPageKey("third");
            LoanCalcItemData itemData10 = new LoanCalcItemData();
            itemData10.setItemKey("fund");
            itemData10.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData10.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData10.setItemDesc("实际购房款");
            itemData10.setItemUnit("万元");
            itemData10.setItemUnitValue(10000);
            itemData10.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData10.setMaxLength(4);
            itemData10.setMinValue(0);
            itemData10.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData12 = new LoanCalcItemData();
            itemData12.setItemKey("period");
            itemData12.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData12.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData12.setItemDesc("贷款期限");
            itemData12.setItemValue("30");
            itemData12.setItemUnit("年");
            itemData12.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData12.setMaxLength(2);
            itemData12.setMinValue(1);
            itemData12.setMaxValue(30);
            itemData12.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData11 = new LoanCalcItemData();
            itemData11.setItemKey("houseType");
            itemData11.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData11.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData11.setItemDesc("您的房屋类型");
            itemData11.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs11 = new ArrayList<LoanCalcSubItemPair>();
            pairs11.add(new LoanCalcSubItemPair("0", "首套房"));
            pairs11.add(new LoanCalcSubItemPair("1", "二套房"));
            itemData11.setItemDictionary(pairs11);
            LoanCalcItemData itemData13 = new LoanCalcItemData();
            itemData13.setItemKey("houseNature");
            itemData13.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData13.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData13.setItemDesc("您的房屋性质");
            itemData13.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs13 = new ArrayList<LoanCalcSubItemPair>();
            pairs13.add(new LoanCalcSubItemPair("0", "新房"));
            pairs13.add(new LoanCalcSubItemPair("1", "二手房"));
            pairs13.add(new LoanCalcSubItemPair("2", "保障房"));
            itemData13.setItemDictionary(pairs13);
            pageThd.add(itemData10);
            pageThd.add(itemData12);
            pageThd.add(itemData11);
            pageThd.add(itemData13);

            dataSource.add(pageOne);
            dataSource.add(pageSec);
            dataSource.add(pageThd);

        }else if("010".equals(cityCode)){//北京
            // Beijing loan layout: neither applicant page has a balance item, so defaultBalance
            // has no effect for this code. Page one has four items and page two three.
            LoanCalcPageData<LoanCalcItemData> pageOne = new LoanCalcPageData<LoanCalcItemData>();
            pageOne.setPageKey("first");
            LoanCalcItemData itemData1 = new LoanCalcItemData();
            itemData1.setItemKey("gjjMonthHF");
            itemData1.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData1.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData1.setItemDesc("您的月缴存金额");
            itemData1.setItemValue("");
            itemData1.setItemUnit("元");
            itemData1.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData1.setMaxLength(6);
            itemData1.setMinValue(0);
            itemData1.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData2 = new LoanCalcItemData();
            itemData2.setItemKey("gjjMonthHFRate");
            itemData2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData2.setItemDesc("缴存比例");
            // Beijing and Shenzhen default the rate to 12 where Shanghai and Hangzhou use 7 or
            // nothing. The 7 to 100 range is unchanged, so 12 lies inside it.
            itemData2.setItemValue("12");
            itemData2.setItemUnit("%");
            itemData2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData2.setMaxLength(3);
            itemData2.setMinValue(7);
            itemData2.setMaxValue(100);
            itemData2.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData3 = new LoanCalcItemData();
            itemData3.setItemKey("isHFFillSix");
            itemData3.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData3.setItemDesc("是否已连续缴纳6个月");
            itemData3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs3 = new ArrayList<LoanCalcSubItemPair>();
            pairs3.add(new LoanCalcSubItemPair("1", "true"));
            pairs3.add(new LoanCalcSubItemPair("0", "false"));
            itemData3.setItemDictionary(pairs3);
            LoanCalcItemData itemData7 = new LoanCalcItemData();
            itemData7.setItemKey("hasmarried");
            itemData7.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData7.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData7.setItemDesc("是否已婚");
            itemData7.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs7 = new ArrayList<LoanCalcSubItemPair>();
            pairs7.add(new LoanCalcSubItemPair("1", "true", null, new String[]{"second"}));
            pairs7.add(new LoanCalcSubItemPair("0", "false"));
            itemData7.setItemDictionary(pairs7);
            pageOne.add(itemData1);
            pageOne.add(itemData2);
            pageOne.add(itemData3);
            pageOne.add(itemData7);

            // Disabled to agree with the married switch's default '0'. The three spouse items keep
            // the same keys as their counterparts in the Shanghai branch.
            LoanCalcPageData<LoanCalcItemData> pageSec = new LoanCalcPageData<LoanCalcItemData>();
            pageSec.setPageKey("second");
            pageSec.setIsEnable(false);
            LoanCalcItemData itemDataMG1 = new LoanCalcItemData();
            itemDataMG1.setItemKey("mgjjMonthHF");
            itemDataMG1.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG1.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG1.setItemDesc("配偶的月缴存金额");
            itemDataMG1.setItemValue("");
            itemDataMG1.setItemUnit("元");
            itemDataMG1.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG1.setMaxLength(6);
            itemDataMG1.setMinValue(0);
            itemDataMG1.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG2 = new LoanCalcItemData();
            itemDataMG2.setItemKey("mgjjMonthHFRate");
            itemDataMG2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG2.setItemDesc("缴存比例");
            itemDataMG2.setItemValue("12");
            itemDataMG2.setItemUnit("%");
            itemDataMG2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG2.setMaxLength(3);
            itemDataMG2.setMinValue(7);
            itemDataMG2.setMaxValue(100);
            itemDataMG2.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG3 = new LoanCalcItemData();
            itemDataMG3.setItemKey("misHFFillSix");
            itemDataMG3.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemDataMG3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG3.setItemDesc("是否已连续缴纳6个月");
            itemDataMG3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairsMG3 = new ArrayList<LoanCalcSubItemPair>();
            pairsMG3.add(new LoanCalcSubItemPair("1", "true"));
            pairsMG3.add(new LoanCalcSubItemPair("0", "false"));
            itemDataMG3.setItemDictionary(pairsMG3);
            pageSec.add(itemDataMG1);
            pageSec.add(itemDataMG2);
            pageSec.add(itemDataMG3);

            LoanCalcPageData<LoanCalcItemData> pageThd = new LoanCalcPageData<LoanCalcItemData>();
            pageThd.setPageKey("third");
            LoanCalcItemData itemData10 = new LoanCalcItemData();
            itemData10.setItemKey("fund");
            itemData10.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData10.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData10.setItemDesc("实际购房款");
            itemData10.setItemUnit("万元");
            itemData10.setItemUnitValue(10000);
            itemData10.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData10.setMaxLength(4);
            itemData10.setMinValue(0);
            itemData10.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData12 = new LoanCalcItemData();
            itemData12.setItemKey("period");
            itemData12.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData12.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData12.setItemDesc("贷款期限");
            itemData12.setItemValue("30");
            itemData12.setItemUnit("年");
            itemData12.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData12.setMaxLength(2);
            itemData12.setMinValue(1);
            itemData12.setMaxValue(30);
            itemData12.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData11 = new LoanCalcItemData();
            itemData11.setItemKey("houseType");
            itemData11.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData11.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData11.setItemDesc("您的房屋类型");
            itemData11.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs11 = new ArrayList<LoanCalcSubItemPair>();
            pairs11.add(new LoanCalcSubItemPair("0", "首套房"));
            pairs11.add(new LoanCalcSubItemPair("1", "二套房"));
            itemData11.setItemDictionary(pairs11);
            LoanCalcItemData itemData13 = new LoanCalcItemData();
            itemData13.setItemKey("houseNature");
            itemData13.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData13.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData13.setItemDesc("您的房屋性质");
            itemData13.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs13 = new ArrayList<LoanCalcSubItemPair>();
            // Beijing keeps codes 0, 1 and 2 but uses different labels from the other three
            // cities. Code '1' means non-ordinary housing here, but second-hand housing elsewhere.
            // Code '2', subsidised housing, is the same everywhere.
            pairs13.add(new LoanCalcSubItemPair("0", "普通房"));
            pairs13.add(new LoanCalcSubItemPair("1", "非普通房"));
            pairs13.add(new LoanCalcSubItemPair("2", "保障房"));
            itemData13.setItemDictionary(pairs13);
            pageThd.add(itemData10);
            pageThd.add(itemData12);
            pageThd.add(itemData11);
            pageThd.add(itemData13);

            dataSource.add(pageOne);
            dataSource.add(pageSec);
            dataSource.add(pageThd);
        }else if("0755".equals(cityCode)){//深圳
            // Shenzhen loan layout: page one has six items, with the balance seeded from
            // defaultBalance plus an isFullThreeYear switch. Page two has five. There is no
            // supplementary group.
            LoanCalcPageData<LoanCalcItemData> pageOne = new LoanCalcPageData<LoanCalcItemData>();
            pageOne.setPageKey("first");
            LoanCalcItemData itemData0 = new LoanCalcItemData();
            itemData0.setItemKey("gjjBalance");
            itemData0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData0.setItemDesc("您的公积金余额");
            itemData0.setItemValue(defaultBalance);
            itemData0.setItemUnit("元");
            itemData0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData0.setMaxLength(6);
            itemData0.setMinValue(0);
            itemData0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData1 = new LoanCalcItemData();
            itemData1.setItemKey("gjjMonthHF");
            itemData1.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData1.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData1.setItemDesc("您的月缴存金额");
            itemData1.setItemValue("");
            itemData1.setItemUnit("元");
            itemData1.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData1.setMaxLength(6);
            itemData1.setMinValue(0);
            itemData1.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData2 = new LoanCalcItemData();
            itemData2.setItemKey("gjjMonthHFRate");
            itemData2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData2.setItemDesc("缴存比例");
            itemData2.setItemValue("12");
            itemData2.setItemUnit("%");
            itemData2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData2.setMaxLength(3);
            itemData2.setMinValue(7);
            itemData2.setMaxValue(100);
            itemData2.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData3 = new LoanCalcItemData();
            itemData3.setItemKey("isHFFillSix");
            itemData3.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData3.setItemDesc("是否已连续缴纳6个月");
            itemData3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs3 = new ArrayList<LoanCalcSubItemPair>();
            pairs3.add(new LoanCalcSubItemPair("1", "true"));
            pairs3.add(new LoanCalcSubItemPair("0", "false"));
            itemData3.setItemDictionary(pairs3);
            LoanCalcItemData itemData4 = new LoanCalcItemData();
            // A plain switch whose pairs name nothing, so no other item depends on it. The default
            // '1' starts it on true.
            itemData4.setItemKey("isFullThreeYear");
            itemData4.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData4.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemData4.setItemDesc("是否已缴存满3年并未提取");
            itemData4.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs4 = new ArrayList<LoanCalcSubItemPair>();
            pairs4.add(new LoanCalcSubItemPair("1", "true"));
            pairs4.add(new LoanCalcSubItemPair("0", "false"));
            itemData4.setItemDictionary(pairs4);
            LoanCalcItemData itemData7 = new LoanCalcItemData();
            itemData7.setItemKey("hasmarried");
            itemData7.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemData7.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData7.setItemDesc("是否已婚");
            itemData7.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs7 = new ArrayList<LoanCalcSubItemPair>();
            pairs7.add(new LoanCalcSubItemPair("1", "true", null, new String[]{"second"}));
            pairs7.add(new LoanCalcSubItemPair("0", "false"));
            itemData7.setItemDictionary(pairs7);
            pageOne.add(itemData0);
            pageOne.add(itemData1);
            pageOne.add(itemData2);
            pageOne.add(itemData3);
            pageOne.add(itemData4);
            pageOne.add(itemData7);

            LoanCalcPageData<LoanCalcItemData> pageSec = new LoanCalcPageData<LoanCalcItemData>();
            pageSec.setPageKey("second");
            pageSec.setIsEnable(false);
            LoanCalcItemData itemDataMG0 = new LoanCalcItemData();
            itemDataMG0.setItemKey("mgjjBalance");
            itemDataMG0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataMG0.setItemDesc("配偶的公积金余额");
            itemDataMG0.setItemValue("");
            itemDataMG0.setItemUnit("元");
            itemDataMG0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG0.setMaxLength(6);
            itemDataMG0.setMinValue(0);
            itemDataMG0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG1 = new LoanCalcItemData();
            itemDataMG1.setItemKey("mgjjMonthHF");
            itemDataMG1.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG1.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG1.setItemDesc("配偶的月缴存金额");
            itemDataMG1.setItemValue("");
            itemDataMG1.setItemUnit("元");
            itemDataMG1.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG1.setMaxLength(6);
            itemDataMG1.setMinValue(0);
            itemDataMG1.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG2 = new LoanCalcItemData();
            itemDataMG2.setItemKey("mgjjMonthHFRate");
            itemDataMG2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataMG2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG2.setItemDesc("缴存比例");
            itemDataMG2.setItemValue("12");
            itemDataMG2.setItemUnit("%");
            itemDataMG2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataMG2.setMaxLength(3);
            itemDataMG2.setMinValue(7);
            itemDataMG2.setMaxValue(100);
            itemDataMG2.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemDataMG3 = new LoanCalcItemData();
            itemDataMG3.setItemKey("misHFFillSix");
            itemDataMG3.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemDataMG3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG3.setItemDesc("是否已连续缴纳6个月");
            itemDataMG3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairsMG3 = new ArrayList<LoanCalcSubItemPair>();
            pairsMG3.add(new LoanCalcSubItemPair("1", "true"));
            pairsMG3.add(new LoanCalcSubItemPair("0", "false"));
            itemDataMG3.setItemDictionary(pairsMG3);
            LoanCalcItemData itemDataMG4 = new LoanCalcItemData();
            // The spouse key keeps a capital I, 'mIsFullThreeYear', while the other spouse keys
            // use a lower-case m-prefix form such as 'misHFFillSix'. Any lookup by this key has to
            // use this exact casing.
            itemDataMG4.setItemKey("mIsFullThreeYear");
            itemDataMG4.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            itemDataMG4.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            itemDataMG4.setItemDesc("是否已缴存满3年并未提取");
            itemDataMG4.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairsMG4 = new ArrayList<LoanCalcSubItemPair>();
            pairsMG4.add(new LoanCalcSubItemPair("1", "true"));
            pairsMG4.add(new LoanCalcSubItemPair("0", "false"));
            itemDataMG4.setItemDictionary(pairsMG4);
            pageSec.add(itemDataMG0);
            pageSec.add(itemDataMG1);
            pageSec.add(itemDataMG2);
            pageSec.add(itemDataMG3);
            pageSec.add(itemDataMG4);

            LoanCalcPageData<LoanCalcItemData> pageThd = new LoanCalcPageData<LoanCalcItemData>();
            pageThd.setPageKey("third");
            LoanCalcItemData itemData10 = new LoanCalcItemData();
            itemData10.setItemKey("fund");
            itemData10.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData10.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData10.setItemDesc("实际购房款");
            itemData10.setItemUnit("万元");
            itemData10.setItemUnitValue(10000);
            itemData10.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData10.setMaxLength(4);
            itemData10.setMinValue(0);
            itemData10.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData12 = new LoanCalcItemData();
            itemData12.setItemKey("period");
            itemData12.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData12.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData12.setItemDesc("贷款期限");
            itemData12.setItemValue("30");
            itemData12.setItemUnit("年");
            itemData12.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData12.setMaxLength(2);
            itemData12.setMinValue(1);
            itemData12.setMaxValue(30);
            itemData12.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData11 = new LoanCalcItemData();
            itemData11.setItemKey("houseType");
            itemData11.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData11.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData11.setItemDesc("您的房屋类型");
            itemData11.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs11 = new ArrayList<LoanCalcSubItemPair>();
            pairs11.add(new LoanCalcSubItemPair("0", "首套房"));
            pairs11.add(new LoanCalcSubItemPair("1", "二套房"));
            itemData11.setItemDictionary(pairs11);
            LoanCalcItemData itemData13 = new LoanCalcItemData();
            itemData13.setItemKey("houseNature");
            itemData13.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData13.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData13.setItemDesc("您的房屋性质");
            itemData13.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs13 = new ArrayList<LoanCalcSubItemPair>();
            pairs13.add(new LoanCalcSubItemPair("0", "新房"));
            pairs13.add(new LoanCalcSubItemPair("1", "二手房"));
            pairs13.add(new LoanCalcSubItemPair("2", "保障房"));
            itemData13.setItemDictionary(pairs13);
            pageThd.add(itemData10);
            pageThd.add(itemData12);
            pageThd.add(itemData11);
            pageThd.add(itemData13);

            dataSource.add(pageOne);
            dataSource.add(pageSec);
            dataSource.add(pageThd);
        }
        // An unrecognised code reaches this line with the list still empty, so the method never
        // returns null. A size of zero is the only signal that the code matched no branch.
        return dataSource;
    }

    /**
     * Returns a single page keyed 'first' for each recognised code, and an empty list otherwise,
     * null included. Each page starts with a gjjBalance item seeded from defaultBalance, followed
     * by a gjjPT radio defaulting to '1' whose pairs name the items belonging to each purpose. All
     * remaining items follow in one flat list. Only items named solely by default choices are
     * built enabled.
     */
    public static ArrayList<LoanCalcPageData<LoanCalcItemData>> getExtractCalcDataSource(String cityCode, String defaultBalance){
        ArrayList<LoanCalcPageData<LoanCalcItemData>> dataSource = new ArrayList<LoanCalcPageData<LoanCalcItemData>>();
        if("021".equals(cityCode)){// 上海
            LoanCalcPageData<LoanCalcItemData> pageOne = new LoanCalcPageData<LoanCalcItemData>();
            pageOne.setPageKey("first");
            LoanCalcItemData itemData0 = new LoanCalcItemData();
            itemData0.setItemKey("gjjBalance");
            itemData0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData0.setItemDesc("公积金余额");
            itemData0.setItemValue(defaultBalance);
            itemData0.setItemUnit("元");
            itemData0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData0.setMaxLength(6);
            itemData0.setMinValue(0);
            itemData0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData1 = new LoanCalcItemData();
            itemData1.setItemKey("gjjPT");
            itemData1.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData1.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData1.setItemDesc("提取用途");
            itemData1.setItemValue("1");
            // Turns on page descriptions for this radio. In this branch, only the '4' pair sets a
            // description.
            itemData1.setPageDescEnable(true);
            ArrayList<LoanCalcSubItemPair> pairs1 = new ArrayList<LoanCalcSubItemPair>();
            pairs1.add(new LoanCalcSubItemPair("1", "买房", new String[]{"fund"}));
            pairs1.add(new LoanCalcSubItemPair("2", "租房", new String[]{"chummage", "isfullThree"}));
            // Five-argument form: item keys, null in place of page keys, then a second array
            // aligned with the first by position. Here 'isSH' and 'workType' get empty strings and
            // 'isRetired' gets 'workType'. The workType '1' pair in turn names isRetired with
            // 'gjjPT', so isRetired is tied to both radios. It starts disabled because neither
            // default ('1' for gjjPT, '0' for workType) names it.
            pairs1.add(new LoanCalcSubItemPair("3", "离职/退休", new String[]{"isSH", "workType", "isRetired"}, null, new String[]{"", "", "workType"}));
            LoanCalcSubItemPair subPairs4 = new LoanCalcSubItemPair("4", "还贷款", new String[]{"repayType"});
            // This pair alone receives a page description, a two-paragraph text split by the
            // newline. It explains the two repayment methods offered by the repayType radio it
            // names.
            subPairs4.setPageDesc("1、一次性还款法(简称“年冲”)：提取住房公积金余额一次性归还贷款余额，重新计算月还款额并继续按月还款的方法。\n" +
                    "2、逐月还款法(简称“月冲”)：每月直接从提取还贷人住房公积金账户中提取用于归还当月住房贷款本金和利息的方法。" );
            pairs1.add(subPairs4);
            itemData1.setItemDictionary(pairs1);

            LoanCalcItemData itemData2 = new LoanCalcItemData();
            itemData2.setItemKey("fund");
            itemData2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData2.setItemDesc("实际买房款");
            itemData2.setItemUnit("万元");
            itemData2.setItemUnitValue(10000);
            itemData2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData2.setMaxLength(4);
            itemData2.setMinValue(0);
            // Enabled because the default purpose '1' names fund. Every other item that gjjPT
            // names in this branch is built disabled below.
            itemData2.setIsEnable(true);
            itemData2.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData3 = new LoanCalcItemData();
            itemData3.setItemKey("chummage");
            itemData3.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData3.setItemDesc("每月房租");
            itemData3.setItemUnit("元");
            itemData3.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData3.setMaxLength(6);
            itemData3.setMinValue(0);
            itemData3.setIsEnable(false);
            itemData3.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData4 = new LoanCalcItemData();
            itemData4.setItemKey("isfullThree");
            itemData4.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData4.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData4.setItemDesc("已连续在本市缴纳");
            // Codes are '0' for under three months and '1' for three months or more, with '0' as
            // the default. The item is disabled because only the non-default rent purpose '2'
            // names it.
            itemData4.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> subpair4 = new ArrayList<LoanCalcSubItemPair>();
            subpair4.add(new LoanCalcSubItemPair("0", "未满3个月"));
            subpair4.add(new LoanCalcSubItemPair("1", "已满3个月"));
            itemData4.setItemDictionary(subpair4);
            itemData4.setIsEnable(false);
            LoanCalcItemData itemData5 = new LoanCalcItemData();
            itemData5.setItemKey("isSH");
            itemData5.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData5.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData5.setItemDesc("您的户口");
            itemData5.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs5 = new ArrayList<LoanCalcSubItemPair>();
            pairs5.add(new LoanCalcSubItemPair("0", "上海户口"));
            pairs5.add(new LoanCalcSubItemPair("1", "外省市户口"));
            itemData5.setItemDictionary(pairs5);
            itemData5.setIsEnable(false);
            LoanCalcItemData itemData6 = new LoanCalcItemData();
            itemData6.setItemKey("workType");
            itemData6.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData6.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData6.setItemDesc("您的工作状况");
            itemData6.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs6 = new ArrayList<LoanCalcSubItemPair>();
            pairs6.add(new LoanCalcSubItemPair("0", "已离职"));
            // The '0' choice (left the job) names nothing. So isRetired is named only by this '1'
            // choice and by gjjPT's '3' choice, and each of those pairs points back at the other
            // radio.
            pairs6.add(new LoanCalcSubItemPair("1", "已退休", new String[]{"isRetired"}, null, new String[]{"gjjPT"}));
            itemData6.setItemDictionary(pairs6);
            itemData6.setIsEnable(false);
            LoanCalcItemData itemData7 = new LoanCalcItemData();
            itemData7.setItemKey("isRetired");
            itemData7.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData7.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData7.setItemDesc("是否已达到法定退休年龄");
            itemData7.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs7 = new ArrayList<LoanCalcSubItemPair>();
            // Here '0' means the retirement age has been reached and '1' that it has not, with '0'
            // as the default. Shenzhen uses the opposite codes for the same isRetired key, so '1'
            // means reached there.
            pairs7.add(new LoanCalcSubItemPair("0", "达到"));
            pairs7.add(new LoanCalcSubItemPair("1", "没达到"));
            itemData7.setItemDictionary(pairs7);
            itemData7.setIsEnable(false);
            LoanCalcItemData itemData8 = new LoanCalcItemData();
            itemData8.setItemKey("repayType");
            itemData8.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData8.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData8.setItemDesc("冲还贷方法");
            itemData8.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs8 = new ArrayList<LoanCalcSubItemPair>();
            // Codes '0' (lump-sum repayment) and '1' (monthly repayment) follow the same order as
            // the two methods in the '4' pair's description.
            pairs8.add(new LoanCalcSubItemPair("0", "一次性还款法"));
            pairs8.add(new LoanCalcSubItemPair("1", "逐月还款法"));
            itemData8.setItemDictionary(pairs8);
            itemData8.setIsEnable(false);

            // One flat list: purpose-specific items follow the gjjPT radio in the order of its
            // choices. That order is fund, then the two rent items, then the leaving/retirement
            // group, then repayType.
            pageOne.add(itemData0);
            pageOne.add(itemData1);
            pageOne.add(itemData2);
            pageOne.add(itemData3);
            pageOne.add(itemData4);
            pageOne.add(itemData5);
            pageOne.add(itemData6);
            pageOne.add(itemData7);
            pageOne.add(itemData8);

            dataSource.add(pageOne);
        }else if("0571".equals(cityCode)) {// 杭州
            // Hangzhou offers three purposes instead of four. The purchase choice brings in a
            // second radio, gfzt, which in turn selects one of four amount fields. Page
            // descriptions are enabled on gjjPT, but no pair in this branch sets one.
            LoanCalcPageData<LoanCalcItemData> pageOne = new LoanCalcPageData<LoanCalcItemData>();
            pageOne.setPageKey("first");
            LoanCalcItemData itemData0 = new LoanCalcItemData();
            itemData0.setItemKey("gjjBalance");
            itemData0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData0.setItemDesc("公积金余额");
            itemData0.setItemValue(defaultBalance);
            itemData0.setItemUnit("元");
            itemData0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData0.setMaxLength(6);
            itemData0.setMinValue(0);
            itemData0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData1 = new LoanCalcItemData();
            itemData1.setItemKey("gjjPT");
            itemData1.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData1.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData1.setItemDesc("提取用途");
            itemData1.setItemValue("1");
            itemData1.setPageDescEnable(true);
            ArrayList<LoanCalcSubItemPair> pairs1 = new ArrayList<LoanCalcSubItemPair>();
            // Names gfzt and all four amount items, with the aligned array giving '' for gfzt and
            // 'gfzt' for each amount. Each gfzt pair below names one amount with 'gjjPT', so every
            // amount item is tied to both radios.
            pairs1.add(new LoanCalcSubItemPair("1", "买房", new String[]{"gfzt", "gjjAmount*1", "gjjAmount*2", "gjjAmount*3", "gjjAmount*4"}
                    , null, new String[]{"", "gfzt", "gfzt", "gfzt", "gfzt"}));
            pairs1.add(new LoanCalcSubItemPair("2", "租房", new String[]{"isBought", "isMarried"}));
            pairs1.add(new LoanCalcSubItemPair("3", "离职", new String[]{"isLocal", "unemployedTime"}));
            itemData1.setItemDictionary(pairs1);

            LoanCalcItemData itemData2 = new LoanCalcItemData();
            itemData2.setItemKey("gfzt");
            itemData2.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData2.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData2.setItemDesc("您现在的购房状态");
            itemData2.setItemValue("0");
            // The only item in this file that sets an orientation. Its four options are longer
            // labels listed vertically.
            itemData2.setItemOrientation(LoanCalcItemData.LoanCalcOrientation.VERTICAL);
            ArrayList<LoanCalcSubItemPair> subpair2 = new ArrayList<LoanCalcSubItemPair>();
            // Default '0' names gjjAmount*1. Because gjjPT's default also names that item, it
            // alone among the four amounts is built enabled. Choices '1' to '3' select the fields
            // for total repaid since the last withdrawal, total principal plus interest, and total
            // house price.
            subpair2.add(new LoanCalcSubItemPair("0", "已付首付,未办理按揭", new String[]{"gjjAmount*1"}
                    , null, new String[]{"gjjPT"}));
            subpair2.add(new LoanCalcSubItemPair("1", "按揭贷款还款中", new String[]{"gjjAmount*2"}
                    , null, new String[]{"gjjPT"}));
            subpair2.add(new LoanCalcSubItemPair("2", "按揭贷款已还清", new String[]{"gjjAmount*3"}
                    , null, new String[]{"gjjPT"}));
            subpair2.add(new LoanCalcSubItemPair("3", "已全款买房", new String[]{"gjjAmount*4"}
                    , null, new String[]{"gjjPT"}));
            itemData2.setItemDictionary(subpair2);
            itemData2.setIsEnable(true);

            LoanCalcItemData itemDataGjj3 = new LoanCalcItemData();
            // The *1 to *4 suffixes keep four amount items distinct under one base name. Each
            // suffix is the gfzt code plus one; for example, code '2' (loan paid off) names
            // gjjAmount*3.
            itemDataGjj3.setItemKey("gjjAmount*1");
            itemDataGjj3.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataGjj3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataGjj3.setItemDesc("首付款");
            itemDataGjj3.setItemUnit("元");
            itemDataGjj3.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            // Entered in yuan rather than ten-thousands, with seven characters capping input at
            // 9,999,999. No unit value is set on these four amount items.
            itemDataGjj3.setMaxLength(7);
            itemDataGjj3.setMinValue(0);
            itemDataGjj3.setRegularExpression("^([1-9]\\d*)|0$");
            itemDataGjj3.setIsEnable(true);

            LoanCalcItemData itemDataGjj3_1 = new LoanCalcItemData();
            itemDataGjj3_1.setItemKey("gjjAmount*2");
            itemDataGjj3_1.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataGjj3_1.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataGjj3_1.setItemDesc("距上次提取，总共还款额");
            itemDataGjj3_1.setItemUnit("元");
            // Only the *2 and *3 amounts carry this prompt text. The *1 and *4 amounts set no
            // hint.
            itemDataGjj3_1.setEditHint("请输入金额");
            itemDataGjj3_1.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataGjj3_1.setMaxLength(7);
            itemDataGjj3_1.setMinValue(0);
            itemDataGjj3_1.setRegularExpression("^([1-9]\\d*)|0$");
            itemDataGjj3_1.setIsEnable(false);

            LoanCalcItemData itemDataGjj3_2 = new LoanCalcItemData();
            itemDataGjj3_2.setItemKey("gjjAmount*3");
            itemDataGjj3_2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataGjj3_2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataGjj3_2.setItemDesc("总还款,本金+利息");
            itemDataGjj3_2.setItemUnit("元");
            itemDataGjj3_2.setEditHint("请输入金额");
            itemDataGjj3_2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataGjj3_2.setMaxLength(7);
            itemDataGjj3_2.setMinValue(0);
            itemDataGjj3_2.setRegularExpression("^([1-9]\\d*)|0$");
            itemDataGjj3_2.setIsEnable(false);

            LoanCalcItemData itemDataGjj3_3 = new LoanCalcItemData();
            itemDataGjj3_3.setItemKey("gjjAmount*4");
            itemDataGjj3_3.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataGjj3_3.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataGjj3_3.setItemDesc("总房款");
            itemDataGjj3_3.setItemUnit("元");
            itemDataGjj3_3.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataGjj3_3.setMaxLength(7);
            itemDataGjj3_3.setMinValue(0);
            itemDataGjj3_3.setRegularExpression("^([1-9]\\d*)|0$");
            itemDataGjj3_3.setIsEnable(false);

            LoanCalcItemData itemData4 = new LoanCalcItemData();
            itemData4.setItemKey("isBought");
            itemData4.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData4.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData4.setItemDesc("您是否在本市买过房子");
            itemData4.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs4 = new ArrayList<LoanCalcSubItemPair>();
            pairs4.add(new LoanCalcSubItemPair("0", "没买过"));
            pairs4.add(new LoanCalcSubItemPair("1", "买过"));
            itemData4.setItemDictionary(pairs4);
            // Disabled because only the rent purpose '2' names it. Codes are '0' (never bought)
            // and '1' (has bought), with '0' as the default.
            itemData4.setIsEnable(false);

            LoanCalcItemData itemData5 = new LoanCalcItemData();
            itemData5.setItemKey("isMarried");
            itemData5.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData5.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData5.setItemDesc("您的婚姻状况");
            itemData5.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs5 = new ArrayList<LoanCalcSubItemPair>();
            pairs5.add(new LoanCalcSubItemPair("0", "未婚"));
            pairs5.add(new LoanCalcSubItemPair("1", "已婚"));
            itemData5.setItemDictionary(pairs5);
            itemData5.setIsEnable(false);

            LoanCalcItemData itemData6 = new LoanCalcItemData();
            itemData6.setItemKey("isLocal");
            itemData6.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData6.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData6.setItemDesc("您的户口");
            // Local hukou is code '1' and is listed first and used as the default, reversing the
            // 0-first order used for the hukou radios in the Shanghai, Beijing and Shenzhen
            // branches.
            itemData6.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs6 = new ArrayList<LoanCalcSubItemPair>();
            pairs6.add(new LoanCalcSubItemPair("1", "杭州户口"));
            pairs6.add(new LoanCalcSubItemPair("0", "外地户口"));
            itemData6.setItemDictionary(pairs6);
            itemData6.setIsEnable(false);

            LoanCalcItemData itemData7 = new LoanCalcItemData();
            itemData7.setItemKey("unemployedTime");
            itemData7.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData7.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData7.setItemDesc("离职待业时间");
            itemData7.setItemValue("");
            itemData7.setItemUnit("年");
            itemData7.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            // Two characters cap the idle period at 99 years. Min 0 and the blank start mean
            // nothing is prefilled, and only the '3' purpose names this item.
            itemData7.setMaxLength(2);
            itemData7.setMinValue(0);
            itemData7.setRegularExpression("^([1-9]\\d*)|0$");
            itemData7.setIsEnable(false);

            pageOne.add(itemData0);
            pageOne.add(itemData1);
            pageOne.add(itemData2);
            pageOne.add(itemDataGjj3);
            pageOne.add(itemDataGjj3_1);
            pageOne.add(itemDataGjj3_2);
            pageOne.add(itemDataGjj3_3);
            pageOne.add(itemData4);
            pageOne.add(itemData5);
            pageOne.add(itemData6);
            pageOne.add(itemData7);

            dataSource.add(pageOne);
        }else if("010".equals(cityCode)) { // 北京
            // Beijing extract layout mirrors Shanghai's four purposes. It uses suffixed fund keys,
            // swaps repayType for a valuation field, and adds a rental-type radio.
            LoanCalcPageData<LoanCalcItemData> pageOne = new LoanCalcPageData<LoanCalcItemData>();
            pageOne.setPageKey("first");
            LoanCalcItemData itemData0 = new LoanCalcItemData();
            itemData0.setItemKey("gjjBalance");
            itemData0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData0.setItemDesc("公积金余额");
            itemData0.setItemValue(defaultBalance);
            itemData0.setItemUnit("元");
            itemData0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData0.setMaxLength(6);
            itemData0.setMinValue(0);
            itemData0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData1 = new LoanCalcItemData();
            itemData1.setItemKey("gjjPT");
            itemData1.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData1.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData1.setItemDesc("提取用途");
            itemData1.setItemValue("1");
            // Page descriptions are enabled, but no pair in this branch sets one.
            itemData1.setPageDescEnable(true);
            ArrayList<LoanCalcSubItemPair> pairs1 = new ArrayList<LoanCalcSubItemPair>();
            // fund*1 and fund*2 keep the purchase amount and the repayment valuation as separate
            // items. Shanghai uses a plain 'fund' key for the same purchase field.
            pairs1.add(new LoanCalcSubItemPair("1", "买房", new String[]{"fund*1"}));
            pairs1.add(new LoanCalcSubItemPair("2", "租房", new String[]{"houseType", "chummage"}));
            pairs1.add(new LoanCalcSubItemPair("3", "离职/退休", new String[]{"isSH", "workType", "isRetired"}, null, new String[]{"", "", "workType"}));
            pairs1.add(new LoanCalcSubItemPair("4", "还贷款", new String[]{"fund*2"}));
            itemData1.setItemDictionary(pairs1);

            LoanCalcItemData itemData2 = new LoanCalcItemData();
            itemData2.setItemKey("fund*1");
            itemData2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData2.setItemDesc("实际买房款");
            itemData2.setItemUnit("万元");
            itemData2.setItemUnitValue(10000);
            itemData2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData2.setMaxLength(4);
            itemData2.setMinValue(0);
            itemData2.setIsEnable(true);
            itemData2.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData3 = new LoanCalcItemData();
            // The key houseType matches the one used on the loan pages, but here it asks for the
            // rental type: '0' public rental housing and '1' commercial housing. So the key's
            // meaning depends on which calculator built it.
            itemData3.setItemKey("houseType");
            itemData3.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData3.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData3.setItemDesc("租房类型");
            itemData3.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs3 = new ArrayList<LoanCalcSubItemPair>();
            pairs3.add(new LoanCalcSubItemPair("0", "公共租赁住房"));
            pairs3.add(new LoanCalcSubItemPair("1", "商品住房"));
            itemData3.setItemDictionary(pairs3);
            itemData3.setIsEnable(false);
            LoanCalcItemData itemData4 = new LoanCalcItemData();
            itemData4.setItemKey("chummage");
            itemData4.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData4.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData4.setItemDesc("每月房租");
            itemData4.setItemUnit("元");
            itemData4.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData4.setMaxLength(6);
            itemData4.setMinValue(0);
            itemData4.setIsEnable(false);
            itemData4.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData5 = new LoanCalcItemData();
            itemData5.setItemKey("isSH");
            itemData5.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData5.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData5.setItemDesc("您的户口");
            itemData5.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs5 = new ArrayList<LoanCalcSubItemPair>();
            // Beijing's hukou choice is urban ('0') or rural ('1'), whereas the Shanghai branch
            // uses the same isSH key for local versus other-province hukou.
            pairs5.add(new LoanCalcSubItemPair("0", "城镇户口"));
            pairs5.add(new LoanCalcSubItemPair("1", "农村户口"));
            itemData5.setItemDictionary(pairs5);
            itemData5.setIsEnable(false);
            LoanCalcItemData itemData6 = new LoanCalcItemData();
            itemData6.setItemKey("workType");
            itemData6.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData6.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData6.setItemDesc("您的工作状况");
            itemData6.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs6 = new ArrayList<LoanCalcSubItemPair>();
            pairs6.add(new LoanCalcSubItemPair("0", "已离职"));
            pairs6.add(new LoanCalcSubItemPair("1", "已退休", new String[]{"isRetired"}, null, new String[]{"gjjPT"}));
            itemData6.setItemDictionary(pairs6);
            itemData6.setIsEnable(false);
            LoanCalcItemData itemData7 = new LoanCalcItemData();
            itemData7.setItemKey("isRetired");
            itemData7.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData7.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData7.setItemDesc("是否已达到法定退休年龄");
            itemData7.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairs7 = new ArrayList<LoanCalcSubItemPair>();
            pairs7.add(new LoanCalcSubItemPair("0", "达到"));
            pairs7.add(new LoanCalcSubItemPair("1", "没达到"));
            itemData7.setItemDictionary(pairs7);
            itemData7.setIsEnable(false);
            LoanCalcItemData itemData8 = new LoanCalcItemData();
            itemData8.setItemKey("fund*2");
            itemData8.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData8.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            // The label asks for the assessed value or the actual purchase price. The same
            // ten-thousand-yuan conversion applies: 200 stands for 2,000,000 yuan.
            itemData8.setItemDesc("房屋评估价或实际购房款");
            itemData8.setEditHint(" ");
            itemData8.setItemUnit("万元");
            itemData8.setItemUnitValue(10000);
            itemData8.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData8.setMaxLength(4);
            itemData8.setMinValue(0);
            itemData8.setIsEnable(false);
            itemData8.setRegularExpression("^([1-9]\\d*)|0$");

            pageOne.add(itemData0);
            pageOne.add(itemData1);
            pageOne.add(itemData2);
            pageOne.add(itemData3);
            pageOne.add(itemData4);
            pageOne.add(itemData5);
            pageOne.add(itemData6);
            pageOne.add(itemData7);
            pageOne.add(itemData8);

            dataSource.add(pageOne);
        }else if("0755".equals(cityCode)) { // 深圳
            // Shenzhen extract: gjjPT does not enable page descriptions. Purpose '4' is 'other'
            // and carries the hukou, work and retirement group, with isSZ as the hukou key.
            LoanCalcPageData<LoanCalcItemData> pageOne = new LoanCalcPageData<LoanCalcItemData>();
            pageOne.setPageKey("first");
            LoanCalcItemData itemData0 = new LoanCalcItemData();
            itemData0.setItemKey("gjjBalance");
            itemData0.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemData0.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemData0.setItemDesc("公积金余额");
            itemData0.setItemValue(defaultBalance);
            itemData0.setItemUnit("元");
            itemData0.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemData0.setMaxLength(6);
            itemData0.setMinValue(0);
            itemData0.setRegularExpression("^([1-9]\\d*)|0$");
            LoanCalcItemData itemData1 = new LoanCalcItemData();
            itemData1.setItemKey("gjjPT");
            itemData1.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemData1.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemData1.setItemDesc("提取用途");
            itemData1.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs1 = new ArrayList<LoanCalcSubItemPair>();
            // The default purchase choice names two radios, numOfSets*1 and isOverTwoYear. Both
            // are built with setIsEnable(true) below.
            pairs1.add(new LoanCalcSubItemPair("1", "买房", new String[]{"numOfSets*1", "isOverTwoYear"}));
            pairs1.add(new LoanCalcSubItemPair("2", "租房", new String[]{"otherPay", "deposit"}));
            pairs1.add(new LoanCalcSubItemPair("3", "还贷款", new String[]{"numOfSets*2", "repay"}));
            pairs1.add(new LoanCalcSubItemPair("4", "其他", new String[]{"isSZ", "workType", "isRetired"}, null, new String[]{"", "", "workType"}));
            itemData1.setItemDictionary(pairs1);

            LoanCalcItemData itemDataBS2 = new LoanCalcItemData();
            itemDataBS2.setItemKey("numOfSets*1");
            itemDataBS2.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemDataBS2.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemDataBS2.setItemDesc("您的房屋性质");
            // Codes run 1 to 3 for first, second, and third-or-more homes, with '1' as the
            // default. This differs from the 0-based houseType codes in the loan pages.
            itemDataBS2.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs2 = new ArrayList<LoanCalcSubItemPair>();
            pairs2.add(new LoanCalcSubItemPair("1", "首套房"));
            pairs2.add(new LoanCalcSubItemPair("2", "二套房"));
            pairs2.add(new LoanCalcSubItemPair("3", "三套及以上"));
            itemDataBS2.setItemDictionary(pairs2);
            itemDataBS2.setIsEnable(true);
            LoanCalcItemData itemDataBS3 = new LoanCalcItemData();
            itemDataBS3.setItemKey("isOverTwoYear");
            itemDataBS3.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemDataBS3.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemDataBS3.setItemDesc("您购房至今是否超过两年");
            itemDataBS3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairs3 = new ArrayList<LoanCalcSubItemPair>();
            pairs3.add(new LoanCalcSubItemPair("1", "是"));
            // Yes is '1' and no is '0', with '1' as the default, and neither choice names another
            // item.
            pairs3.add(new LoanCalcSubItemPair("0", "否"));
            itemDataBS3.setItemDictionary(pairs3);
            itemDataBS3.setIsEnable(true);

            LoanCalcItemData itemDataZF1 = new LoanCalcItemData();
            itemDataZF1.setItemKey("otherPay");
            itemDataZF1.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemDataZF1.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemDataZF1.setItemDesc("请选择主要租房资金流向");
            itemDataZF1.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairsZF1 = new ArrayList<LoanCalcSubItemPair>();
            pairsZF1.add(new LoanCalcSubItemPair("0", "支付房租"));
            pairsZF1.add(new LoanCalcSubItemPair("1", "其他住房消费"));
            itemDataZF1.setItemDictionary(pairsZF1);
            itemDataZF1.setIsEnable(false);
            LoanCalcItemData itemDataZF2 = new LoanCalcItemData();
            itemDataZF2.setItemKey("deposit");
            itemDataZF2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataZF2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            // Monthly deposit amount for the rent purpose, capped at six characters, 999999 yuan.
            itemDataZF2.setItemDesc("每月缴存额");
            itemDataZF2.setItemUnit("元");
            itemDataZF2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataZF2.setMaxLength(6);
            itemDataZF2.setMinValue(0);
            itemDataZF2.setIsEnable(false);
            itemDataZF2.setRegularExpression("^([1-9]\\d*)|0$");

            LoanCalcItemData itemDataHK1 = new LoanCalcItemData();
            itemDataHK1.setItemKey("numOfSets*2");
            itemDataHK1.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemDataHK1.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemDataHK1.setItemDesc("您的房屋性质");
            // Same dictionary and default as numOfSets*1, but a separate key and disabled. The
            // loan purpose '3' that names it is not the default.
            itemDataHK1.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairsHK1 = new ArrayList<LoanCalcSubItemPair>();
            pairsHK1.add(new LoanCalcSubItemPair("1", "首套房"));
            pairsHK1.add(new LoanCalcSubItemPair("2", "二套房"));
            pairsHK1.add(new LoanCalcSubItemPair("3", "三套及以上"));
            itemDataHK1.setItemDictionary(pairsHK1);
            itemDataHK1.setIsEnable(false);
            LoanCalcItemData itemDataHK2 = new LoanCalcItemData();
            itemDataHK2.setItemKey("repay");
            itemDataHK2.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            itemDataHK2.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            itemDataHK2.setItemDesc("每月还款额");
            itemDataHK2.setItemUnit("元");
            itemDataHK2.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            itemDataHK2.setMaxLength(6);
            itemDataHK2.setMinValue(0);
            itemDataHK2.setIsEnable(false);
            itemDataHK2.setRegularExpression("^([1-9]\\d*)|0$");

            LoanCalcItemData itemDataQT1 = new LoanCalcItemData();
            itemDataQT1.setItemKey("isSZ");
            itemDataQT1.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemDataQT1.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemDataQT1.setItemDesc("您的户口");
            itemDataQT1.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairsQT1 = new ArrayList<LoanCalcSubItemPair>();
            pairsQT1.add(new LoanCalcSubItemPair("0", "深圳户口"));
            pairsQT1.add(new LoanCalcSubItemPair("1", "外地户口"));
            itemDataQT1.setItemDictionary(pairsQT1);
            itemDataQT1.setIsEnable(false);
            LoanCalcItemData itemDataQT2 = new LoanCalcItemData();
            itemDataQT2.setItemKey("workType");
            itemDataQT2.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemDataQT2.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemDataQT2.setItemDesc("您的工作状况");
            itemDataQT2.setItemValue("0");
            ArrayList<LoanCalcSubItemPair> pairsQT2 = new ArrayList<LoanCalcSubItemPair>();
            pairsQT2.add(new LoanCalcSubItemPair("0", "已离职"));
            // Same tie as in the other two branches: this pair names isRetired with 'gjjPT', and
            // purpose '4' names isRetired with 'workType'.
            pairsQT2.add(new LoanCalcSubItemPair("1", "已退休", new String[]{"isRetired"}, null, new String[]{"gjjPT"}));
            itemDataQT2.setItemDictionary(pairsQT2);
            itemDataQT2.setIsEnable(false);
            LoanCalcItemData itemDataQT3 = new LoanCalcItemData();
            itemDataQT3.setItemKey("isRetired");
            itemDataQT3.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            itemDataQT3.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            itemDataQT3.setItemDesc("是否已达到法定退休年龄");
            // Codes are inverted relative to Shanghai and Beijing: '1' means the retirement age
            // has been reached, '0' that it has not, and the default '1' selects reached.
            itemDataQT3.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> pairsQT3 = new ArrayList<LoanCalcSubItemPair>();
            pairsQT3.add(new LoanCalcSubItemPair("1", "已达到"));
            pairsQT3.add(new LoanCalcSubItemPair("0", "未达到"));
            itemDataQT3.setItemDictionary(pairsQT3);
            itemDataQT3.setIsEnable(false);
            // Items are added in groups that follow gjjPT's choices in order. The variables
            // suffixed BS, ZF, HK and QT correspond to purposes '1' to '4', placed after the
            // balance and the purpose radio.
            pageOne.add(itemData0);
            pageOne.add(itemData1);

            pageOne.add(itemDataBS2);
            pageOne.add(itemDataBS3);

            pageOne.add(itemDataZF1);
            pageOne.add(itemDataZF2);

            pageOne.add(itemDataHK1);
            pageOne.add(itemDataHK2);

            pageOne.add(itemDataQT1);
            pageOne.add(itemDataQT2);
            pageOne.add(itemDataQT3);

            dataSource.add(pageOne);
        }
        // As in the loan method, a code matching no branch yields an empty list rather than null,
        // so callers see zero pages.
        return dataSource;
    }

}
