/*
 * Splits a dotted SDK version string, together with a build number, into its parts and into
 * display names. A version counts as well-formed when it is non-empty and has at least two
 * dot-separated parts, and every getter except getGeneralName returns "" otherwise. The suffixes "
 * with SU", "-alpha" and "-beta" are split off or reworded differently by each getter.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

import java.util.Locale;

public class IGGVersion {
    private static final String AGENT_NAME = "IGGSDK/";
    private static final String WITH = " with SU";
    private static final String RELEASE_WITH = "Release with Supplemental Update ";
    private static final String ORIGINAL_RELEASE = "Original Release";
    private static final String QUALIFIED_WITH = " with Supplemental Update ";
    private static final String ALPHA = "-alpha";
    private static final String BETA = "-beta";

    private String version;
    private int buildId;

    public IGGVersion(String version, int buildId) {
        this.version = version;
        this.buildId = buildId;
    }

    /**
     * The text before the first dot, for example "3" from "3.2.1".
     */
    public String getMajor() {
        return isCorrectVersionName() ? version.split("\\.")[0] : "";
    }

    public String getMinor() {
        return isCorrectVersionName() ? version.split("\\.")[1] : "";
    }

    /**
     * Requires a third dot part; a two-part version such as "1.2" passes the check but returns
     * "" here.
     */
    public String getPatch() {
        // Suffixes are cut from the third part: "3.2.1 with SU2" splits into "3", "2" and "1 with
        // SU2", which gives "1", and "3.2.1-beta.4" gives "1-beta", which gives "1".
        if (isCorrectVersionName() && version.split("\\.").length > 2) {
            if (version.indexOf(WITH) > 0) {
                return version.split("\\.")[2].split(WITH)[0];
            } else if (version.indexOf(ALPHA) > 0) {
                return version.split("\\.")[2].split(ALPHA)[0];
            } else if (version.indexOf(BETA) > 0) {
                return version.split("\\.")[2].split(BETA)[0];
            } else {
                return version.split("\\.")[2];
            }
        }
        return "";
    }

    public String getGeneralName() {
        String safeVersion = "";
        if (version != null) {
            safeVersion += version;
            String versionSU = "";
            if (safeVersion.contains(WITH)) {
                versionSU = WITH + safeVersion.split(WITH)[1];
                safeVersion = safeVersion.split(WITH)[0];
            }
            if (safeVersion.contains("beta") || version.contains("alpha")) {
                safeVersion = String.format(Locale.US, "%s+%d%s", safeVersion, buildId, versionSU);
            } else {
                safeVersion = String.format(Locale.US, "%s.%d%s", safeVersion, buildId, versionSU);
            }
            return safeVersion;
        }

        return safeVersion;
    }

    /**
     * "3.2.1 with SU2" gives "Release with Supplemental Update 2", and "3.2.1-beta.4" splits on
     * the regex "-beta." to give "beta 4". Plain versions give "Original Release".
     */
    public String getUnqualifiedName() {
        if (isCorrectVersionName()) {
            if (version.indexOf(WITH) > 0) {
                return RELEASE_WITH + version.split("\\.")[2].split(WITH)[1];
            } else if (version.indexOf(ALPHA) > 0) {
                return ALPHA.replace("-", "") + " " + version.split(ALPHA + ".")[1];
            } else if (version.indexOf(BETA) > 0) {
                return BETA.replace("-", "") + " " + version.split(BETA + ".")[1];
            } else {
                return ORIGINAL_RELEASE;
            }
        }
        return "";
    }

    /**
     * "3.2.1 with SU2" gives "3.2.1 with Supplemental Update 2". Every other form, pre-releases
     * included, gets " Original Release" appended.
     */
    public String getQualifiedName() {
        if (isCorrectVersionName()) {
            if (version.indexOf(WITH) > 0) {
                return version.split(WITH)[0] + QUALIFIED_WITH + version.split(WITH)[1];
            } else if (version.indexOf(ALPHA) > 0) {
                return version + " " + ORIGINAL_RELEASE;
            } else if (version.indexOf(BETA) > 0) {
                return version + " " + ORIGINAL_RELEASE;
            } else {
                return version + " " + ORIGINAL_RELEASE;
            }
        }
        return "";
    }

    /**
     * "3.2.1 with SU2" gives "IGGSDK/3.2.1 ( with SU2)", and "3.2.1" gives "IGGSDK/3.2.1".
     */
    public String getExtraInfo() {
        if (isCorrectVersionName()) {
            if (version.contains(WITH)) {
                return AGENT_NAME + version.split(WITH)[0] + " (" + WITH + version.split(WITH)[1] + ")";
            } else {
                return AGENT_NAME + version;
            }
        } else {
            return "";
        }
    }

    /**
     * For example, "3" fails the check, while "3.2" passes.
     */
    private boolean isCorrectVersionName() {
        boolean correctVersionName = false;
        if (!TextUtils.isEmpty(version) && version.split("\\.").length >= 2) {
            correctVersionName = true;
        }
        return correctVersionName;
    }
}
