/*
 * Collects SDK settings through chained setters, each of which stores its argument and returns
 * this builder. build then copies the pending values into an IGGConfiguration that the caller
 * supplies. The builder never creates the configuration itself: IGGConfigurationManager passes in
 * its own shared instance through generatorConfiguration, and build overwrites that object field
 * by field. Values are stored as given, without checks. The getters expose them to build and to
 * any caller that wants to inspect pending settings. The builder can be reused, and each build
 * writes its current values again.
 */
package com.syvitia.sdk;

import com.garbelix.operations.migrate.bean.ComplianceReviewConfiguration;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

public class IGGConfigurationBuilder {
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
    private boolean UMSTransportSecurityEnabled = false;
    private String enhancedSecretKey;
    /**
     * The configuration has no matching field, so this value is readable only from the builder
     * through isUseExternalStorage.
     */
    private boolean useExternalStorage;
    private boolean chinaMainland;
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;
    private IGGGameDelegate gameDelegate;
    /**
     * Fields start at Java defaults, null or false. UMSTransportSecurityEnabled and
     * complianceReviewConfiguration are given those same defaults explicitly.
     */
    public IGGConfigurationBuilder() {

    }

    public IGGConfigurationBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public IGGConfigurationBuilder setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public IGGConfigurationBuilder setSecretKey(String secret) {
        secretKey = secret;
        return this;
    }

    /**
     * Takes the deprecated sender id, which is stored and copied like every other value.
     */
    public IGGConfigurationBuilder setGCMSenderId(String senderId) {
        GCMSenderId = senderId;
        return this;
    }

    public IGGConfigurationBuilder setPaymentKey(String key) {
        paymentKey = key;
        return this;
    }

    public IGGConfigurationBuilder setDataCenter(IGGSDKConstant.IGGIDC dataIDC) {
        dataCenter = dataIDC;
        return this;
    }

    public IGGConfigurationBuilder setRegionalCenter(IGGSDKConstant.IGGIDC regionalIDC) {
        this.regionalCenter = regionalIDC;
        return this;
    }

    public IGGConfigurationBuilder setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
        return this;
    }

    public IGGConfigurationBuilder setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
        return this;
    }

    public IGGConfigurationBuilder setUMSTransportSecurityEnabled(boolean UMSTransportSecurityEnabled) {
        this.UMSTransportSecurityEnabled = UMSTransportSecurityEnabled;
        return this;
    }

    public IGGConfigurationBuilder setEnhancedSecretKey(String secret) {
        enhancedSecretKey = secret;
        return this;
    }

    public IGGConfigurationBuilder setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
        return this;
    }

    public IGGConfigurationBuilder setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
        return this;
    }

    /**
     * A non-null value here makes the built configuration report true from inComplianceReview.
     */
    public IGGConfigurationBuilder setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getGCMSenderId() {
        return GCMSenderId;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return UMSTransportSecurityEnabled;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    /**
     * build passes this same delegate reference to the configuration, not a copy.
     */
    public IGGConfigurationBuilder setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
        return this;
    }

    /**
     * Copies each value through its getter into the given configuration and overwrites what it
     * held. This includes the app id that IGGConfigurationManager.onPreInit set from the package
     * name, because that hook runs before this during initialize. The order of the calls does not
     * matter, since each one writes a separate field. A null configuration throws
     * NullPointerException on the first call.
     */
    public void build(IGGConfiguration configuration) {
        configuration.setAppId(getAppId());
        configuration.setGameId(getGameId());
        configuration.setSecretKey(getSecretKey());
        configuration.setGCMSenderId(getGCMSenderId());
        configuration.setPaymentKey(getPaymentKey());
        configuration.setDataCenter(getDataCenter());
        configuration.setRegionalCenter(getRegionalCenter());
        configuration.setFamily(getFamily());
        configuration.setSwitchHttps(isSwitchHttps());
        configuration.setUMSTransportSecurityEnabled(isUMSTransportSecurityEnabled());
        configuration.setEnhancedSecretKey(getEnhancedSecretKey());
        configuration.setChinaMainland(isChinaMainland());
        configuration.setComplianceReviewConfiguration(getComplianceReviewConfiguration());
        configuration.setGameDelegate(getGameDelegate());
    }
}
