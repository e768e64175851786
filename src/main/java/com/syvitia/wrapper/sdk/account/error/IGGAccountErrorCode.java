/*
 * Passport error codes kept as strings; IGGPassportWebViewActivity returns UNKNOWN when a result
 * URL cannot be parsed and FOR_WEB_PAGE when the main login page fails to load.
 */
package com.syvitia.wrapper.sdk.account.error;

public interface IGGAccountErrorCode {

    String IGG_PASSPORT_AUTH_UNKNOWN                        = "114101";
    String IGG_PASSPORT_AUTH_ERROR_REMOTE_SERVICE           = "114102";
    String IGG_PASSPORT_AUTH_USER_CANCELED                  = "114103";
    String IGG_PASSPORT_AUTH_FAILED                         = "114104";
    String IGG_PASSPORT_AUTH_ERROR_FOR_BUSINESS             = "114105";
    String IGG_PASSPORT_AUTH_ERROR_FOR_NOT_INSTALL          = "114106";
    String IGG_PASSPORT_AUTH_ERROR_FOR_WEB_PAGE             = "114107";

}
