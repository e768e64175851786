package com.syvitia.wrapper.sdk.payment.error;

/**
 * Error codes are strings grouped by prefix: 1201xx for getting products, 1203xx for the Google
 * Play flow, which also holds the Huawei codes, and 1209xx for Samsung. Keep each new code inside
 * its group and unique.
 */
public interface IGGPaymentErrorCode {

    //region get products
    /**
     * unknown reason
     */
    String GET_PRODUCTS_ERROR_FOR_UNKNOW = "120101";
    /**
     * error for request server network
     */
    String GET_PRODUCTS_ERROR_FOR_REQUEST_SERVER_NETWORK = "120102";
    /**
     * error for parse remote data
     */
    String GET_PRODUCTS_ERROR_FOR_REMOTE_DATA = "120103";

    /**
     * The product request reached the server but got back a business-level error.
     */
    String GET_PRODUCTS_ERROR_FOR_BUSINESS = "120104";
    String GET_PRODUCTS_ERROR_FOR_IGGID_EMPTY = "120105";
    //endregion

    //region google play payment
    String PAYMENT_ERROR_FOR_IABHELPER_UNKNOWN_ERROR = "120301";


    String PAYMENT_ERROR_FOR_IABHELPER_BUSINESS = "120302";
    String PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE = "120303";
    /**
     * last task is not complete yet. please wait...
     */
    String PAYMENT_ERROR_FOR_LAST_TASK_UNCOMPLETE = "120304";
    String PAYMENT_ERROR_FOR_HAS_SUBSCRIBED_BY_IGGID = "120305";
    String PAYMENT_ERROR_FOR_PURCHASEFLOW_EXCEPTION = "120306";
    String PAYMENT_ERROR_FOR_PURCHASEFLOW_RESULT_FAILURE = "120307";
    /**
     *    parameter 'purchase' is null
     */
    String PAYMENT_ERROR_FOR_CONSUME_NULL_PURCHASE = "120308";
    /**
     * Initialization was asked for while the helper was still being destroyed.
     */
    String PAYMENT_ERROR_FOR_INIT_BUT_DESTORYING = "120309";
    String PAYMENT_ERROR_FOR_CHECK_HAS_SUBSCRIBED_BY_IGGID = "120310";
    /**
     * Even though this block is for Google Play, the Huawei codes also use the 1203xx range.
     */
    String PAYMENT_ERROR_FOR_HUAWEI_ACCOUNT_IS_NOT_LOGGED = "120311";
    String PAYMENT_ERROR_FOR_HUAWEI_SERVICE_DOES_NOT_SUPPORT_CURRENT_LOCALE = "120312";


    //endregion

    //region samsung payment


    String SAMSUNG_PAYMENT_ERROR_FOR_IABHELPER_UNKNOWN_ERROR = "120901";


    /**
     * These 1209xx codes cover cases where a Samsung operation came back without the data it
     * needed.
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_REQUEST_PRODUCT_NULL_PURCHASE = "120902";

    String SAMSUNG_PAYMENT_ERROR_FOR_OWNED_PRODUCT_NULL_PURCHASE = "120903";

    String SAMSUNG_PAYMENT_ERROR_FOR_ORDER_NUMBER_NULL_PURCHASE = "120904";
    String SAMSUNG_PAYMENT_ERROR_FOR_ORDER_SIGN_NULL_PURCHASE = "120905";
    /**
     * cosume null of iapMgr
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_CONSUME_NULL_PURCHASE = "120906";

    /**
     * error for check purchase data or any weird exception
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_PURCHASEFLOW_EXCEPTION = "120907";

    /**
     * passThroughParam value get need is not the value to set correspondent
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_PURCHASEFLOW_PASSTHROUGH_VALUE_LOST = "120908";

    /**
     * consume product, but another operation is running
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_CONSUME_BUT_ANOTHER_OPERATION_RUNNING = "120909";

    /**
     * get owned product, but another operation is running
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_GET_OWNED_PRODUCT_BUT_ANOTHER_OPERATION_RUNNING = "120910";

    /**
     * get products details, but another operation is running
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_GET_PRODUCTS_DETAILS_BUT_ANOTHER_OPERATION_RUNNING = "120911";

    /**
     * no need to consume cause no consume items list
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_NO_CONSUME = "120912";

    /**
     * pay, but another operation is running
     */
    String SAMSUNG_PAYMENT_ERROR_FOR_PAY_BUT_ANOTHER_OPERATION_RUNNING = "120913";

    //endregion


}
