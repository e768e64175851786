package com.syvitia.sdk.payment.amazon_iap;

/**
 * The Amazon Appstore user and marketplace that purchases are made with.
 */
public class IGGUserIapData {
    private String amazonUserId;
    private String amazonMarketplace;

    /**
     * Both values are stored as given; null isn't checked.
     */
    public IGGUserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }
}
