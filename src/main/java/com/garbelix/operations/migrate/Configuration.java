package com.garbelix.operations.migrate;

/**
 * The configuration OperationsSDK hands to ModulesManager.onPreInit: the family configuration text
 * (may be null, then the asset is read) and a proxy that answers the game id and secret key.
 */
public class Configuration {

    public interface ConfigurationProxy {
        String getGameId();

        String getSecretKey();
    }

    /**
     * Null means the family configuration asset is read instead.
     */
    public String familyConfTxt;

    public ConfigurationProxy proxy;

    public String getFamilyConfTxt() {
        return familyConfTxt;
    }

    public void setFamilyConfTxt(String familyConfTxt) {
        this.familyConfTxt = familyConfTxt;
    }

    /**
     * The game id and secret key are asked of the proxy on each call, not copied here.
     */
    public void setProxy(ConfigurationProxy proxy) {
        this.proxy = proxy;
    }

    public String getGameId() {
        // Null until a proxy is set.
        return proxy == null ? null : proxy.getGameId();
    }

    /**
     * Null until a proxy is set.
     */
    public String getSecretKey() {
        return proxy == null ? null : proxy.getSecretKey();
    }
}
