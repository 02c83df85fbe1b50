package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 账户明细中的一条历史记录 (records[].record[]), 由 Gson 解析。
 * item1 为日期 (20141001、2014年10月01日 或 201410), item2 为摘要, item3 为金额。
 */
@JsonObject
public class GjjHisData {
    private String item1;
    private String item2;
    private String item3;

    public String getItem1() {
        return item1;
    }

    public String getItem2() {
        return item2;
    }

    public String getItem3() {
        return item3;
    }
}
