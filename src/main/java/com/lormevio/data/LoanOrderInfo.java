package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

/**
 * 贷款订单列表中的一单 (results.list[]), 由 Gson 解析, 经 Intent 交给订单详情页。
 * istate: 0 待完善资料, 1-3 审核中, 4 借款成功, 5 审核失败, 6 个人资料错误, 7 已过期,
 * 8 借款失败, 9 放款成功, 10 放款失败。
 */
@JsonObject
public class LoanOrderInfo implements Serializable {
    public String capplyid;       // 申请 id
    public String cuid;
    public String loanid;
    public String loanorderid;
    public String cloanProName;   // 产品名称
    public String imoney;         // 借款金额 (元)
    public String iperiod;        // 期数
    public String iperiodmoney;   // 每期还款额
    public int istate;
}
