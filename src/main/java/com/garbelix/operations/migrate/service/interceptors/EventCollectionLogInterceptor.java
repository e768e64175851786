/*
 * Turns failed requests into SDK failure events. Error responses carry the status code, and
 * connection errors carry the underlying throwable and the error name. Requests themselves pass
 * through untouched.
 */
package com.garbelix.operations.migrate.service.interceptors;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEvent;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;

/**
 * Reports each failed service request (an error status or a connection error) as an SDK API
 * failure event.
 */
public class EventCollectionLogInterceptor implements HTTPInterceptor {

    @Override
    public void interceptRequest(HTTPRequest request) {
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        // Successful responses produce no event.
        if (response.isSuccess()) {
            return;
        }
        SDKEvent event = new SDKEvent();
        // The URL is set only when known; the event is reported without it otherwise.
        if (request != null && request.getUrl() != null) {
            event.setURL(request.getUrl());
        }
        event.setHTTPCode(response.getCode());
        // Called after every field is set and right before the event is handed to SDKEventHelper,
        // so it works on the finished event.
        event.sensitiveData();
        SDKEventHelper.Companion.sdkAPIFailedEvent(event);
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {
        SDKEvent event = new SDKEvent();
        if (request != null && request.getUrl() != null) {
            event.setURL(request.getUrl());
        }
        // The cause is preferred, so the event records the original failure rather than the
        // HTTPException wrapper; without a cause the wrapper itself is used.
        event.setException(exception.getCause() != null ? exception.getCause() : exception);
        // msg is the error code's enum name, or null when the exception has no code.
        event.setMsg(exception.getError() == null ? null : exception.getError().name());
        event.sensitiveData();
        SDKEventHelper.Companion.sdkAPIFailedEvent(event);
    }
}
