/*
 * Keeps one shared HTTPFactory in a public static field, so it can be replaced; each
 * createHTTPClient call returns a new HTTPClientImpl.
 */
package com.garbelix.operations.migrate.utils.factory;

import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.HTTPClientImpl;

/**
 * Makes the objects the service layer needs.
 */
public class Factory {

    public static HTTPFactory sHTTPFactory = new HTTPFactory();

    public static HTTPFactory httpFactory() {
        return sHTTPFactory;
    }

    public static class HTTPFactory {

        public HTTPClient createHTTPClient() {
            return new HTTPClientImpl();
        }
    }
}
