/*
 * Gives HTTPService a failover send: every overload funnels into send, which builds one
 * HTTPRequest per URL from the subclass's urls(path). The requests are wrapped in a LinkCall and
 * enqueued at once. LinkCall walks them in order and keeps the index, the call in flight and the
 * cancel flag under its own lock, shared by cancel and the callbacks of the requests it starts.
 */
package com.garbelix.operations.migrate.service.request.api;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPCallback;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPExceptionCode;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The request overloads shared by SingleLinkImpl (one base URL) and MultiLinkImpl (the prefixes
 * of a ServiceURLBuilder). A request goes to the first URL; on a connection error it goes on to
 * the next one, and the last error is reported when none is left.
 */
public abstract class LinkHTTPService extends BaseHTTPService {

    public static final String TAG = "LinkHTTPService";

    public LinkHTTPService(HTTPClient restAPIClient) {
        super(restAPIClient);
    }

    /**
     * The URLs of the path, in the order they are tried.
     */
    public abstract List<String> urls(String path);

    /**
     * Each overload passes null for what it lacks. Only the isThirdLink overload can set that
     * flag; all the others pass false.
     */
    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
        return send(HTTPRequest.GET, path, false, headers, params, null, null, null, null, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
        return send(HTTPRequest.POST, path, false, headers, params, null, null, null, null, callback);
    }

    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, boolean isThirdLink, HTTPServiceCallback callback) {
        return send(HTTPRequest.GET, path, isThirdLink, headers, params, null, null, null, null, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return send(HTTPRequest.POST, path, false, headers, params, null, headersDelegate, null, requestConfig, callback);
    }

    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return send(HTTPRequest.GET, path, false, headers, params, null, headersDelegate, null, requestConfig, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return send(HTTPRequest.POST, path, false, headers, null, body, headersDelegate, null, requestConfig, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return send(HTTPRequest.POST, path, false, headers, params, body, headersDelegate, null, requestConfig, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener listener, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return send(HTTPRequest.POST, path, false, headers, params, body, headersDelegate, listener, requestConfig, callback);
    }

    /**
     * Builds every request up front, all sharing the same headers, delegate, listener and body. It
     * then enqueues them as one LinkCall and returns it, so the caller can cancel the whole chain.
     */
    public HTTPCall send(String method, String path, boolean isThirdLink, Map<String, String> headers,
                         Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate,
                         HTTPRequestWriteListener listener, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        // A third-party link is tried alone, with no fallback; otherwise the subclass supplies the
        // ordered list, which may be empty.
        List<String> urls = isThirdLink ? Collections.singletonList(path) : urls(path);
        List<HTTPRequest> requests = new ArrayList<>();
        for (String url : urls) {
            // A missing request config is replaced by a new default one in each loop pass, so
            // every request gets its own config and none is built with null.
            HTTPRequest.Builder builder = new HTTPRequest.Builder()
                    .method(method)
                    .headers(headers)
                    .headersDelegate(headersDelegate)
                    .writeListener(listener)
                    .requestConfig(requestConfig != null ? requestConfig : new HTTPRequestConfig());
            // GET puts params in the query. POST without a body sends params as a form string
            // body. POST with a body puts params in the query and sends the body as given.
            if (HTTPRequest.GET.equals(method)) {
                builder.url(url, params);
            } else if (body == null) {
                builder.url(url).body(new HTTPRequestStringBody(params));
            } else {
                builder.url(url, params).body(body);
            }
            requests.add(builder.build());
        }
        // Enqueued right away, so callers of send never call enqueue themselves.
        LinkCall call = new LinkCall(restAPIClient, requests);
        call.enqueue(callback);
        return call;
    }

    /**
     * Runs the requests one after the other until one gets a response.
     */
    public static class LinkCall implements HTTPCall {

        public HTTPClient client;
        public List<HTTPRequest> requests;
        /**
         * Index of the next request to start. It is advanced when a request starts, so after
         * request k (from 0) fails it holds k+1.
         */
        public int index = 0;
        /**
         * The call in flight, which cancel is forwarded to.
         */
        public HTTPCall current;
        /**
         * Once set, no further request is started.
         */
        public boolean cancelled = false;

        public LinkCall(HTTPClient client, List<HTTPRequest> requests) {
            this.client = client;
            this.requests = requests;
        }

        /**
         * With nothing started yet, cancel reports success. After a cancel, a connection error
         * from the current link starts no next link, and the callback is not called for it.
         */
        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
            return current == null || current.cancel(mayInterruptIfRunning);
        }

        /**
         * With no URL the error is still delivered later through a Handler, so the callback never
         * runs inside enqueue.
         */
        @Override
        public void enqueue(final HTTPCallback callback) {
            if (requests.isEmpty()) {
                // Uses the calling thread's Looper if it has one, else the main Looper.
                Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onConnectionError(null, new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "no url for the request."));
                        }
                    }
                });
                return;
            }
            next(callback);
        }

        /**
         * Synchronized with cancel, so a cancel is seen either before the next request starts or
         * after current points at it.
         */
        private synchronized void next(final HTTPCallback callback) {
            if (cancelled) {
                return;
            }
            // Post-increment: with three URLs, starting the first leaves index 1 and starting the
            // third leaves index 3.
            HTTPRequest request = requests.get(index++);
            current = client.request(request);
            current.enqueue(new HTTPCallback() {
                @Override
                public void onResponse(HTTPRequest request, HTTPResponse response) {
                    if (callback != null) {
                        callback.onResponse(request, response);
                    }
                }

                @Override
                public void onConnectionError(HTTPRequest request, HTTPException exception) {
                    // An index below the size means a URL is left. With three URLs, the failures
                    // of the first and second go on (index 1 and 2), and the failure of the third
                    // (index 3) is reported.
                    if (index < requests.size()) {
                        Log.w(TAG, "link failed, try the next one.", exception);
                        // If cancel came in meanwhile, next returns at once and nothing more is
                        // reported.
                        next(callback);
                    } else if (callback != null) {
                        callback.onConnectionError(request, exception);
                    }
                }
            });
        }

        /**
         * Runs the requests in turn on this thread.
         */
        @Override
        public HTTPResponse execute() throws HTTPException {
            // This preset error is what gets thrown when there are no requests or the call is
            // cancelled before the first one.
            HTTPException last = new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "no url for the request.");
            for (HTTPRequest request : requests) {
                if (cancelled) {
                    break;
                }
                // Only an HTTPException moves on to the next URL; a returned response of any
                // status is final.
                try {
                    current = client.request(request);
                    return current.execute();
                } catch (HTTPException e) {
                    last = e;
                }
            }
            // Otherwise the error of the last link tried is thrown.
            throw last;
        }
    }
}
