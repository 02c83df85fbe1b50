package com.lormevio.busevents;

/**
 * 首页默认业务类型发生改变
 */
public class DefaultBusinessTypeChangedEvent {
}
