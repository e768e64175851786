package com.syvitia.sdk.service.network.http.request;

/**
 * Body of a request: its bytes (null when empty), their length and the Content-Type header,
 * which is a UTF-8 urlencoded form unless set otherwise.
 */
public abstract class HTTPRequestBody {
    /**
     * Any subclass that never calls setContentType is sent as this form type.
     */
    private String contentType = "application/x-www-form-urlencoded; charset=UTF-8";

    public abstract byte[] getBytes();

    public abstract long length();

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
