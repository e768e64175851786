package com.garbelix.operations.migrate.service.request.api;

import android.content.Context;

import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Sends a path to the base URLs of a ServiceURLBuilder, going on to the next one on a connection
 * error.
 */
public class MultiLinkImpl extends LinkHTTPService {

    public Context context;

    /**
     * Gives the base URLs in the order they are tried.
     */
    public ServiceURLBuilder urlBuilder;

    public MultiLinkImpl(Context context, HTTPClient restAPIClient, ServiceURLBuilder urlBuilder) {
        super(restAPIClient);
        this.context = context;
        this.urlBuilder = urlBuilder;
    }

    @Override
    public List<String> urls(String path) {
        // Without a builder there is no URL, so the call reports INVALID_REQUEST_URL to its
        // callback instead of throwing.
        if (urlBuilder == null) {
            return Collections.emptyList();
        }
        return urlBuilder.URLs(path);
    }
}
