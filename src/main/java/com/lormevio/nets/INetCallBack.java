package com.lormevio.nets;

import com.squareup.okhttp.ResponseBody;

/**
 * 网络请求的数据回调
 */
public interface INetCallBack<T extends INetResultObject> {

    /**
     * 解析返回的数据
     *
     * @param result 返回的数据
     * @return 解析成功, 解析失败为 null
     */
    T onParseResult(ResponseBody result) throws Exception;

    /**
     * 请求完成的分发回调，必须在UI线程中执行
     *
     * @param networkResultObject 解析完的网络请求结果对象 {@link INetResultObject}
     */
    void onPostResult(T networkResultObject);

    /**
     * 异常分发,必须在UI线程中使用
     *
     * @param exception 异常
     */
    void onException(Exception exception);
}
