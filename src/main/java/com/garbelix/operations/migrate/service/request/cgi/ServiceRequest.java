package com.garbelix.operations.migrate.service.request.cgi;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.error.UnderlyingErrorCode;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.utils.Log;

import java.util.Map;

/**
 * One request of a service (its path, headers, parameters and method) and the listener that gets
 * its JSON text. The builders of the services (API gateway, UMS) name the server-list rule it is
 * sent by.
 */
public class ServiceRequest {

    public static final String TAG = "ServiceRequest";

    public enum RequestMethod {
        POST,
        GET
    }

    public interface ServiceRequestFinishListener {
        /**
         * exception is GPCException.noneException() when a 2xx response with a body came back.
         */
        void onFinished(GPCException exception, String responseJsonString);
    }

    public String path;
    /**
     * ServiceCall picks the server-list prefixes by this rule; the builders always set it.
     */
    public RuleType ruleType;
    /**
     * Passed to the service as request headers; may be null.
     */
    public Map<String, String> heads;
    public Map<String, String> parameters;
    /**
     * GET unless the builder says otherwise.
     */
    public RequestMethod method = RequestMethod.GET;
    public ServiceRequestFinishListener requestFinishListener;

    public String getPath() {
        return path;
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    /**
     * Sends this request through the service and reports the outcome to the listener: the body of
     * a 2xx response, or an exception for an empty body (REMOTE_DATA_EMPTY_ERROR), an error status
     * (REMOTE_SERVICE_ERROR) or a connection error (SYSTEM_NETWORK_ERROR over the HTTP error code).
     */
    public HTTPCall send(HTTPService service) {
        HTTPServiceCallback callback = new HTTPServiceCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                // A non-success status carries its code, so a 503 becomes the message http_503
                // under REMOTE_SERVICE_ERROR.
                if (!response.isSuccess()) {
                    Log.e(TAG, path + " response code:" + response.getCode());
                    finish(GPCException.exception(String.valueOf(UnderlyingErrorCode.ServiceErrorCode.REMOTE_SERVICE_ERROR),
                            "http_" + response.getCode()), null);
                    return;
                }
                // A missing body counts as empty, so it also ends as REMOTE_DATA_EMPTY_ERROR.
                String body = response.getBody() == null ? "" : response.getBody().getString();
                if (body == null || body.isEmpty()) {
                    finish(GPCException.exception(String.valueOf(UnderlyingErrorCode.ServiceErrorCode.REMOTE_DATA_EMPTY_ERROR)), null);
                    return;
                }
                // This is the only outcome that passes JSON text; every other outcome passes null.
                finish(GPCException.noneException(), body);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                // When the HTTP exception holds no error, the nested exception gets an empty code.
                String code = exception.getError() == null ? "" : String.valueOf(exception.getError().getCode());
                finish(GPCException.exception(String.valueOf(UnderlyingErrorCode.ServiceErrorCode.SYSTEM_NETWORK_ERROR))
                        .underlyingException(GPCException.exception(code)), null);
            }
        };
        // Only POST goes through post; GET and a null method both go through get.
        if (method == RequestMethod.POST) {
            return service.post(path, heads, parameters, callback);
        }
        return service.get(path, heads, parameters, callback);
    }

    /**
     * The listener is optional; without one the outcome is dropped.
     */
    private void finish(GPCException exception, String json) {
        if (requestFinishListener != null) {
            requestFinishListener.onFinished(exception, json);
        }
    }

    public static class Builder {

        /**
         * build returns this same instance, so a reused builder would change a request already
         * built.
         */
        public ServiceRequest request = new ServiceRequest();

        /**
         * Path and rule are required up front; everything else is optional.
         */
        public Builder(String path, RuleType ruleType) {
            request.path = path;
            request.ruleType = ruleType;
        }

        public Builder heads(Map<String, String> heads) {
            request.heads = heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            request.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            request.method = method;
            return this;
        }

        public Builder requestFinishListener(ServiceRequestFinishListener listener) {
            request.requestFinishListener = listener;
            return this;
        }

        public ServiceRequest build() {
            return request;
        }
    }
}
