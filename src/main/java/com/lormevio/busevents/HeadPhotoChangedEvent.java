/*
 * Field-less event; receiving an instance is the whole message.
 */
package com.lormevio.busevents;

public class HeadPhotoChangedEvent {
    //头像更改的消息事件
}
