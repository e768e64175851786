/*
 * Exposes the API prefix list as the URL list of an IURLsMatcher, holding the given list itself.
 */
package com.garbelix.operations.migrate.familyurl;

import com.garbelix.operations.migrate.utils.modules.matcher.IURLsMatcher;
import com.garbelix.operations.utils.LogUtils;

import java.util.List;

public class FamilyApisUrlMatcher implements IURLsMatcher {
    public static final String TAG = "FamilyApisUrlMatcher";
    public List<String> urls;

    /**
     * A null or empty list leaves urls null, so URLs() then returns null rather than an empty
     * list.
     */
    public FamilyApisUrlMatcher(List<String> prefixes) {
        if (prefixes == null || prefixes.size() == 0) {
            LogUtils.e(TAG, "API Prefixes == null !!!");
        } else {
            this.urls = prefixes;
        }
    }

    @Override
    public List<String> URLs() {
        return urls;
    }
}
