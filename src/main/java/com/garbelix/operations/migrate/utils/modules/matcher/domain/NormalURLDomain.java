/*
 * Returns the domain string given at construction unchanged, null included; the public field can
 * be reassigned.
 */
package com.garbelix.operations.migrate.utils.modules.matcher.domain;

/**
 * A fixed domain.
 */
public class NormalURLDomain implements IURLDomain {

    public String domain;

    public NormalURLDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String domain() {
        return domain;
    }
}
