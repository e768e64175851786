/*
 * Supplies BaseURLMatcher with the three parts it works from: a service part, a domain part and a
 * scheme. The scheme is fixed to HTTPS. FamilyUrlManager builds instances from the config's
 * domains, or from error placeholders when no config is loaded.
 */
package com.garbelix.operations.migrate.familyurl;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.utils.modules.matcher.BaseURLMatcher;
import com.garbelix.operations.migrate.utils.modules.matcher.domain.IURLDomain;
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.HTTPSScheme;
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.operations.migrate.utils.modules.matcher.service.IURLService;

import org.jetbrains.annotations.NotNull;

public class FamilyUrlMatcher extends BaseURLMatcher {
    /**
     * Public and mutable: if this is reassigned after construction, service() returns the new
     * value.
     */
    public IURLService subdomain;
    public IURLDomain   domain;

    public FamilyUrlMatcher(IURLService subdomain, IURLDomain domain) {
        super();
        this.subdomain = subdomain;
        this.domain = domain;
    }

    @NonNull
    @NotNull
    @Override
    public IURLService service() {
        return subdomain;
    }

    @NonNull
    @NotNull
    @Override
    public IURLScheme scheme() {
        // A fresh HTTPSScheme is created on every call; the scheme never varies per instance.
        return new HTTPSScheme();
    }

    @NonNull
    @NotNull
    @Override
    public IURLDomain domain() {
        return domain;
    }
}
