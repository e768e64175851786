package com.syvitia.tsh.core;

import com.syvitia.sdk.IGGVersion;

/**
 * The ticket panel's version: read as the SDK's versions are, plus the name its user agent
 * carries ("IGGTSH/1.6.0(33)").
 */
public class IGGTSHVersion extends IGGVersion {
    /**
     * Kept here as well as passed up, so getUserAgentCommentVersionName can build its text from
     * both values.
     */
    private final String version;
    private final int buildId;

    public IGGTSHVersion(String version, int buildId) {
        super(version, buildId);
        this.version = version;
        this.buildId = buildId;
    }

    public String getUserAgentCommentVersionName() {
        return version + "(" + buildId + ")";
    }
}
