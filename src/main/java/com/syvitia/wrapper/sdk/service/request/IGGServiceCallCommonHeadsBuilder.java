package com.syvitia.wrapper.sdk.service.request;

import java.util.Map;

/**
 * 请求头插入参数接口实现者
 */
public interface IGGServiceCallCommonHeadsBuilder {
    /**
     * 构建请求头
     *
     * @param url 请求地址
     * @param params 请求参数
     */
    public Map<String, String> build(String url, Map<String, String> params);
}
