package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * 贷款订单详情 (results), 由 Gson 解析。放款成功后才有已还本息、下次还款日和还款计划。
 */
@JsonObject
public class LoanDetailOrderInfo {
    public String cloanProName;        // 产品名称
    public String imoney;              // 借款金额
    public String iperiod;             // 期数
    public String borrowerLoanRate;    // 利率, 除以 100 即日利率百分数
    public String repayTypeDes;        // 还款方式
    public String iperiodmoney;        // 每期还款额
    public String totalPayInterest;    // 总利息
    public String repayedPrincipal;    // 已还本金
    public String repayedInterest;     // 已还利息
    public String repayDate;           // 下次还款日
    public List<RepaymentInfo> repayPlanItems;
}
