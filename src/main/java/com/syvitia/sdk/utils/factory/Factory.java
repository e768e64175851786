/*
 * One ServiceFactory is made when the class loads and shared by all callers. Each createService
 * call returns a new LegacyServiceClient, which has no fields to share.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;

/**
 * Makes the service clients that the wrapper's services use.
 */
public class Factory {

    private static final ServiceFactory sServiceFactory = new ServiceFactory();

    public static ServiceFactory serviceFactory() {
        return sServiceFactory;
    }

    public static class ServiceFactory {

        public ILegacyServiceClient createService() {
            return new LegacyServiceClient();
        }
    }
}
