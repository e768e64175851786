/*
 * Turns the request into an HTTPRequest, executes it inside the task's runnable and calls the
 * listener from there. No result listener is given to the task, so all reporting happens in run().
 */
package com.syvitia.sdk.service.request.prefixe;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.util.IGGSDKTask;

/**
 * Sends an IGGServiceRequest on an SDK worker thread and hands the response text to its listener
 * on that thread. A transport failure reaches the listener as an IGGException whose code is the
 * transport error code (see HTTPClientImpl.Result.errorCode).
 */
public class IGGSDKServiceCall {
    public void call(final IGGServiceRequest request) {
        // The null second argument means no callback after the task; run() does the reporting.
        new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {
            @Override
            public Void run() {
                HTTPClientImpl.Result result = new HTTPClientImpl().execute(toHTTPRequest(request));
                IGGServiceRequest.IGGServiceRequestFinishListener listener = request.getRequestFinishListener();
                // Without a listener the request is still sent and its result ignored.
                if (listener == null) {
                    return null;
                }
                int errorCode = result.errorCode();
                if (errorCode != 0) {
                    // The body is handed over even on failure, so an error reply can still be
                    // read.
                    listener.onFinished(IGGException.exception(String.valueOf(errorCode)), result.body);
                } else {
                    listener.onFinished(IGGException.noneException(), result.body);
                }
                return null;
            }
        }, null);
    }

    /**
     * Headers are set for both methods; only the placement of the parameters differs.
     */
    private static HTTPRequest toHTTPRequest(IGGServiceRequest request) {
        HTTPRequest.Builder builder = new HTTPRequest.Builder().headers(request.getHeads());
        if (request.getMethod() == IGGServiceRequest.RequestMethod.GET) {
            builder.url(request.getUrl(), request.getParameters()).method(HTTPRequest.GET);
        } else {
            builder.url(request.getUrl()).method(HTTPRequest.POST).body(new HTTPRequestStringBody(request.getParameters()));
        }
        return builder.build();
    }
}
