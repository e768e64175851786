package com.syvitia.wrapper.sdk.service.request;

/**
 * Base of the wrapper's services. The services send their requests through the core's service
 * clients (see IGGMobileDeviceService), so nothing is inherited from here; the garbelix wrapper's
 * GPCService is the fuller HTTP client of the same name.
 */
public class IGGService {
}
