package com.syvitia.wrapper.sdk.service.request;

import java.util.Map;

/**
 * 请求头插入参数接口实现者
 */
public interface IGGServiceCallCommonHeadsBuilder {
    /**
     * 构建请求头
     *
     * @param sdktoken SDK token
     * @param header 请求头
     */
    public Map<String, String> build(String sdktoken, Map<String, String> header);
}
