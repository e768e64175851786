/*
 * A plain single-link client with no gateway error handling of its own. create makes a factory
 * HTTPClient, wraps it with the base URL and installs the given headers builder before returning.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.utils.factory.Factory;

public class GenericSingleLinkImpl extends SingleLinkImpl {

    public static final String TAG = "GenericClientImpl";


    public GenericSingleLinkImpl(String baseUrl, HTTPClient httpClient) {
        super(baseUrl, httpClient);
    }

    public static GenericSingleLinkImpl create(String baseUrl, APIGatewayHeadersBuilder headersBuilder){
        HTTPClient httpClient = Factory.httpFactory().createHTTPClient();
        GenericSingleLinkImpl client = new GenericSingleLinkImpl(baseUrl, httpClient);
        client.setHeadersBuilder(headersBuilder);
        return client;
    }

}
