package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCallback;

/**
 * The callback of a service request: the response (any status code) or the connection error.
 */
public interface HTTPServiceCallback extends HTTPCallback {
}
