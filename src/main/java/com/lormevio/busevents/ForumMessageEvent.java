/*
 * Event carrying a count in a public field set by the constructor.
 */
package com.lormevio.busevents;

public class ForumMessageEvent {
    // 未读消息数量
    public int mMsgCount = 0;

    public ForumMessageEvent(int count) {
        mMsgCount = count;
    }
}
