package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

/**
 * 贷款绑卡可选的银行, 由银行列表接口的 JSON 数组逐项解析 (Gson), 选中后经 Intent 回传。
 */
@JsonObject
public class BankInfo implements Serializable {
    public String cbankCode;   // 银行编码
    public String cbankName;   // 银行名称
}
