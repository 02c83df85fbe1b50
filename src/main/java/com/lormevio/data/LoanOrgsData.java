/*
 * Wraps a single loan product id as a Serializable value; the id is fixed at construction and only
 * read after that.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

/**
 * 一个贷款产品, 经 Intent 在贷款介绍页与申请页之间传递, 申请时提交其产品 id。
 */
@JsonObject
public class LoanOrgsData implements Serializable {
    private String cloanProId;

    public LoanOrgsData(String cloanProId) {
        this.cloanProId = cloanProId;
    }

    public String getCloanProId() {
        return cloanProId;
    }
}
