package com.lormevio.busevents;

/**
 * 用户输密码阶段或输密码结束
 */
public class AddAccountStepSuccessEvent {
}
