/*
 * Computes the string to sign, the URL path plus a query made from the URL query and a string
 * body's content, and passes it to the subclass's buildHeaders to get the request headers. build()
 * is the entry point; getPath can be overridden to sign a different path.
 */
package com.garbelix.operations.migrate.service.request;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.request.api.APIGatewayHeadersBuilder;
import com.garbelix.operations.migrate.utils.Log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于计算签名
 */
@Deprecated
public abstract class SignHeadersBuilder implements APIGatewayHeadersBuilder {

    public static final String TAG = "SignHeadersBuilder";

    /**
     * 构建请求的http header
     * @param request HTTPRequest
     * @return http headers
     */
    @Override
    public Map<String, String> build(HTTPRequest request) {

        Map<String, String> headers = new HashMap<>();
        //计算签名
        String path = getPath(request);
        // 参数可以放在URL中，也可以放在HTTP body中
        String queryInURL = request.getUrl().getQuery();
        String queryInBody = null;
        String queryParams = queryInURL;
        // Only a string body contributes; for any other body type queryParams stays the URL query.
        if(request.getBody() instanceof  HTTPRequestStringBody){
            // 获取body中参数
            HTTPRequestStringBody httpRequestBody = (HTTPRequestStringBody)request.getBody();
            if (httpRequestBody != null){
                queryInBody = httpRequestBody.getContent();
            }

            // 将路径参数和boby参数拼接
            if(queryInURL != null && !"".equals(queryInURL)) {
                // Example: URL query "a=1" and body "b=2" give "a=1&b=2"; an empty body keeps just
                // the URL query, and an empty URL query uses the body content alone, which may be
                // null.
                if(queryInBody != null && !"".equals(queryInBody)) {
                    queryParams = queryInURL + "&" + queryInBody;
                }
            } else {
                queryParams = queryInBody;
            }
        }

        if(queryParams != null && !"".equals(queryParams)) {
            // The joined query is percent-decoded before signing, so path "/api" with "x=a%20b"
            // signs "/api?x=a b".
            path = path + "?" + URLDecoder.decode(queryParams);
            Log.d(TAG, "http request query:" + queryParams);
        }

        // buildHeaders receives an empty map of extra headers.
        headers.putAll(buildHeaders(path, new HashMap<>()));
        return headers;
    }

    public String getPath(HTTPRequest request) {
        return request.getUrl().getPath();
    }

    /**
     * 子类需实现的计算http header
     * @param url 签名的内容，通常为请求的path
     * @param httpHeaders 附加http头部
     * @return http headers 用于请求的api网关的http头部
     */
    public abstract Map<String, String> buildHeaders(String url, Map<String, String> httpHeaders);
}
