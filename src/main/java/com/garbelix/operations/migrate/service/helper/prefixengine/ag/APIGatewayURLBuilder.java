/*
 * Builds the base URL list from the prefixes inherited from ServiceURLBuilder, and reads the
 * family matcher only as a fallback.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine.ag;

import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;
import com.garbelix.operations.migrate.utils.modules.matcher.IURLsMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The API gateway's base URLs: the server-list prefixes when there are any, else the API
 * prefixes of the family configuration.
 */
public class APIGatewayURLBuilder extends ServiceURLBuilder {

    public IURLsMatcher familyApis;

    public APIGatewayURLBuilder(IURLsMatcher familyApis) {
        this.familyApis = familyApis;
    }

    @Override
    public List<String> baseURLs() {
        List<String> urls = new ArrayList<>();
        // Null entries and null or empty prefixes are skipped; for example [null, "", "p1"] gives
        // ["p1"].
        if (prefixes != null) {
            for (LinkInfo link : prefixes) {
                if (link != null && link.getPrefix() != null && !link.getPrefix().isEmpty()) {
                    urls.add(link.getPrefix());
                }
            }
        }
        // The family URLs are used only when no prefix passed the filter, never mixed with
        // prefixes; with no matcher or a null list the result is an empty list, not null.
        if (urls.isEmpty() && familyApis != null && familyApis.URLs() != null) {
            urls.addAll(familyApis.URLs());
        }
        return urls;
    }
}
