/*
 * Bean holding a single wallet id string with a getter and a setter.
 */
package com.garbelix.operations.migrate.bean;

public class ComplianceReviewConfiguration {
    /**
     * WalletId string
     */
    public String walletId;

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
