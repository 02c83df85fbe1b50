package com.lormevio.nets;

/**
 * 解析后的数据都要按照如下抽象
 */
public interface INetResultObject {
    /**
     * 返回结果状态码
     */
    int getCode();

    /**
     * 结果说明性文案
     *
     * @return 该值允许为 null
     */
    String getDesc();
}
