package com.garbelix.operations.migrate.utils.modules.matcher.service;

/**
 * The service (sub-domain) part of a URL.
 */
public interface IURLService {
    /**
     * The host label in front of the IURLDomain value.
     */
    String service();
}
