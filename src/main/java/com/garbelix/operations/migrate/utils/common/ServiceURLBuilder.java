package com.garbelix.operations.migrate.utils.common;

import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;

import java.util.List;

/**
 * Builds the URLs of one service path: one URL for each base prefix, in the order they are to
 * be tried.
 */
public abstract class ServiceURLBuilder {

    public String path = "";

    public List<LinkInfo> prefixes;

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public void setPrefixes(List<LinkInfo> prefixes) {
        this.prefixes = prefixes;
    }

    /**
     * The base URLs in the order they are tried, without the path.
     */
    public abstract List<String> baseURLs();

    /**
     * Each base URL joined with this builder's path and then the request's path.
     */
    public List<String> URLs(String requestPath) {
        List<String> urls = new java.util.ArrayList<>();
        for (String base : baseURLs()) {
            // This builder's path comes first, then the request path; an empty one adds nothing.
            urls.add(join(join(base, path), requestPath));
        }
        return urls;
    }

    public static String join(String base, String path) {
        if (path == null || path.isEmpty()) {
            return base;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }
}
