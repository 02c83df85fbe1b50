/*
 * Event wrapping one int state; the push receiver posts it with the value 1.
 */
package com.lormevio.busevents;

public class MessageDeliver {
    private int mMsgState;

    public MessageDeliver(int msg) {
        this.mMsgState = msg;
    }

    public int getMsgState() {
        return this.mMsgState;
    }
}
