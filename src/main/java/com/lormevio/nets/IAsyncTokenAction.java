/*
 * Contract for an action that first obtains an AsyncToken, then runs with it, and can be
 * cancelled. The token is kept until clearAsyncToken forces a fresh one on the next run.
 */
package com.lormevio.nets;

public interface IAsyncTokenAction<T> {
    // 开始获取token
    AsyncToken<T> contructAsyncToken();

    // 执行
    T doAction(AsyncToken<T> token, boolean isTokenAlreadyValid) throws AsyncTokenActionCancelException;

    // cancel
    void cancel(boolean isEnforce);

    // get current token
    // 取消时有用,因为点击取消的时候可能token已经被别的线程resolve了
    AsyncToken<T> getCurrentAsyncToken();

    // 清空缓存的token,下次执行的时候就要重新获取
    void clearAsyncToken();

    // 判断ASyncActionToken是不是已经取消
    boolean getTokenIsCanceled();
}
