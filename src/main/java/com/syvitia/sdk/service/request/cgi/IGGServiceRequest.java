/*
 * Describes one service call as plain data: fields are private with getters only, so values reach
 * an instance only through Builder.build(), which copies the builder's fields into a new object.
 * IGGSDKServiceCall later reads the method to choose between a query string and a form body.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to an SDK service: the full URL, headers, parameters (query for GET, form body for
 * POST), method, and the listener that gets the raw response text.
 */
public class IGGServiceRequest {
    public enum RequestMethod {
        GET, POST
    }

    public interface IGGServiceRequestFinishListener {
        /**
         * IGGSDKServiceCall passes the response text here even when the exception reports a
         * failure.
         */
        void onFinished(IGGException e, String responseData);
    }

    private String url;
    private Map<String, String> heads;
    private Map<String, String> parameters;
    private RequestMethod method;
    private IGGServiceRequestFinishListener requestFinishListener;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    /**
     * Null heads or parameters become empty maps; the method is POST unless set.
     */
    public static class Builder {
        private final String url;
        private Map<String, String> heads;
        private Map<String, String> parameters;
        /**
         * Stays POST unless method() is called.
         */
        private RequestMethod method = RequestMethod.POST;
        private IGGServiceRequestFinishListener requestFinishListener;

        /**
         * The URL is the only value the builder needs; the subclasses for the gateway, UMS and PMS
         * work it out from a path.
         */
        public Builder(String url) {
            this.url = url;
        }

        public Builder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        /**
         * Each call makes a new request, so one builder can build several.
         */
        public IGGServiceRequest build() {
            IGGServiceRequest request = new IGGServiceRequest();
            request.url = url;
            // A null map becomes a new empty map, so readers never need a null check. A non-null
            // map is stored as the same instance, so later changes by the caller show in the built
            // request.
            request.heads = heads == null ? new HashMap<String, String>() : heads;
            request.parameters = parameters == null ? new HashMap<String, String>() : parameters;
            request.method = method;
            // May be null; IGGSDKServiceCall then sends the request but drops the answer.
            request.requestFinishListener = requestFinishListener;
            return request;
        }
    }
}
