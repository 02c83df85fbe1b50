package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 还款计划中的一期。status: 1 待还款, 2 已还款, 3 提前还款, 4 逾期未还, 5 已追偿。
 */
@JsonObject
public class RepaymentInfo {
    public int status;
    public int period;             // 第几期
    public String realTotalPay;    // 实还金额
    public String realRepayDate;   // 实还日期
    public String planTotalPay;    // 应还金额
    public String planRepayDate;   // 应还日期
}
