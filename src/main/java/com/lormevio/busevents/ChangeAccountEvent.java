/*
 * Event carrying an optional business type.
 */
package com.lormevio.busevents;

/**
 * 修改账号
 */
public class ChangeAccountEvent {
    /**
     * Stays -1 when the no-argument constructor is used and no setter call follows.
     */
    private int businessType = -1;

    public ChangeAccountEvent() {
    }

    public ChangeAccountEvent(int businessType) {
        this.businessType = businessType;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }
}
