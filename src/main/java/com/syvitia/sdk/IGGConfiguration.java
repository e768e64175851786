/*
 * Holds the SDK's settings as plain mutable fields: identifiers and keys for the app and game,
 * data and regional centers, a family value, transport flags, a mainland flag, an optional
 * compliance review configuration and a game delegate. IGGConfigurationBuilder.build writes the
 * values and the getters read them. The constructor is protected, so in the code here instances
 * come from IGGConfigurationManager, which owns one and hands it out. No setter checks its input,
 * so null is stored as given.
 */
package com.syvitia.sdk;

import com.garbelix.operations.migrate.bean.ComplianceReviewConfiguration;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

public class IGGConfiguration {
    private String appId;
    private String gameId;
    private String secretKey;
    @Deprecated
    private String GCMSenderId;
    private String paymentKey;
    private IGGSDKConstant.IGGIDC dataCenter;
    private IGGSDKConstant.IGGIDC regionalCenter;
    private IGGSDKConstant.IGGFamily family;
    private boolean switchHttps;
    /**
     * Starts false and changes only through setUMSTransportSecurityEnabled, which build also
     * calls.
     */
    private boolean UMSTransportSecurityEnabled = false;
    private String enhancedSecretKey;
    private boolean chinaMainland;
    /**
     * Null here means the configuration is not in compliance review; inComplianceReview reads
     * exactly this.
     */
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;
    private IGGGameDelegate gameDelegate;

    /**
     * Only family gets a default here, IGG. Every other field starts null or false until build or
     * a setter fills it.
     */
    protected IGGConfiguration() {
        family = IGGSDKConstant.IGGFamily.IGG;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setGameId(String id) {
        gameId = id;
    }

    public String getGameId() {
        return gameId;
    }

    public void setSecretKey(String secret) {
        secretKey = secret;
    }

    public String getSecretKey() {
        return secretKey;
    }

    @Deprecated
    public void setGCMSenderId(String senderId) {
        GCMSenderId = senderId;
    }

    /**
     * Still readable so build and callers can pass the deprecated sender id along.
     */
    public String getGCMSenderId() {
        return GCMSenderId;
    }

    public void setPaymentKey(String key) {
        paymentKey = key;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setDataCenter(IGGSDKConstant.IGGIDC dataIDC) {
        dataCenter = dataIDC;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalIDC) {
        regionalCenter = regionalIDC;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public void setUMSTransportSecurityEnabled(boolean UMSTransportSecurityEnabled) {
        this.UMSTransportSecurityEnabled = UMSTransportSecurityEnabled;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return UMSTransportSecurityEnabled;
    }

    public void setEnhancedSecretKey(String secret) {
        enhancedSecretKey = secret;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public void setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    /**
     * The result depends only on whether a compliance object was supplied. Any non-null object
     * turns review mode on, whatever it contains, and passing null to the setter turns it off
     * again.
     */
    public boolean inComplianceReview() {
        return complianceReviewConfiguration != null;
    }
}
