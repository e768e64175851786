/*
 * Carries a response's status code, headers and body; the constructor starts with an empty headers
 * object, so getHeaders is non-null until setHeaders replaces it.
 */
package com.garbelix.operations.migrate.service.network.http.response;

public class HTTPResponse {
    public HTTPResponseBody body;
    public int code;
    public HTTPResponseHeaders headers;

    public HTTPResponse() {
        this.headers = new HTTPResponseHeaders();
    }

    public HTTPResponseBody getBody() {
        return this.body;
    }

    public int getCode() {
        return this.code;
    }

    public HTTPResponseHeaders getHeaders() {
        return this.headers;
    }

    /**
     * Codes 200 to 299 and 304 count as success, so 204 gives true while 301 and 404 give false.
     */
    public boolean isSuccess() {
        return this.code >= 200 && this.code < 300 || this.code == 304;
    }

    public void setBody(HTTPResponseBody body) {
        this.body = body;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHeaders(HTTPResponseHeaders headers) {
        this.headers = headers;
    }
}
