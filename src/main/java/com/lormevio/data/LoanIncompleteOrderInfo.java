package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 之前未完成的贷款申请 (results), 由 Gson 解析。
 * istate 为申请进行到的步骤: 0 实名认证, 1 绑定银行卡, 2、3 填写详细资料, 4 已提交。
 */
@JsonObject
public class LoanIncompleteOrderInfo {
    public String capplyId;  // 申请 id
    public String istate;
}
