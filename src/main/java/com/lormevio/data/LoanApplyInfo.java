package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 贷款申请页的额度估算 (results), 由 Gson 解析: 公积金账户、所在地、姓名和可贷金额范围 (元)。
 */
@JsonObject
public class LoanApplyInfo {
    public String caccount;       // 公积金账号
    public String caddressname;   // 账户所在地
    public String crealname;      // 姓名
    public double loanMinAmount;  // 最低可贷金额
    public double loanMaxAmount;  // 最高可贷金额
}
