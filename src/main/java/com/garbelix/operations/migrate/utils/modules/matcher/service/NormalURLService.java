/*
 * Returns the service name passed to the constructor as is, null included; the public field may be
 * reassigned later.
 */
package com.garbelix.operations.migrate.utils.modules.matcher.service;

/**
 * A fixed service name.
 */
public class NormalURLService implements IURLService {

    public String service;

    public NormalURLService(String service) {
        this.service = service;
    }

    @Override
    public String service() {
        return service;
    }
}
