/*
 * Field-less event class; it carries no data, only its type.
 */
package com.lormevio.busevents;

public class HomeForumRefreshEvent {
    //通知锋芒刷新数据
}
