/*
 * Per-request connection settings: two timeouts, 15000 each by default, and flags for output,
 * input, caching and retry, each true by default. Calling newBuilder and then build yields an
 * independent copy with equal values. HTTPRequest.Builder relies on this so that editing a copied
 * request's config leaves the original untouched.
 */
package com.garbelix.operations.migrate.service.network.http.request;

public class HTTPRequestConfig {

    /**
     * 连接超时时间
     */
    public int connectTimeOut = 15000;

    /**
     * 读取超时时间
     */
    public int readTimeOut = 15000;

    /**
     * Whether output streams may be used.
     * default true
     */
    public boolean doOutput = true;

    /**
     * Whether input streams may be used.
     * default true
     */
    public boolean doInput = true;

    /**
     * 是否使用缓存
     */
    public boolean useCaches = true;

    /**
     * 是否重试
     * default true
     */
    public boolean shouldRetry = true;

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    /**
     * The fields start at the same defaults as HTTPRequestConfig, so the no-argument constructor
     * builds a config equal to a new HTTPRequestConfig.
     */
    public static class Builder {
        public int connectTimeOut = 15000;
        public int readTimeOut = 15000;
        public boolean doOutput = true;
        public boolean doInput = true;
        public boolean useCaches = true;
        public boolean shouldRetry = true;

        public Builder() {
        }

        /**
         * Copies all six fields by value, so later edits to either the source or the Builder stay
         * separate.
         */
        public Builder(HTTPRequestConfig httpRequestConfig) {
            this.connectTimeOut = httpRequestConfig.connectTimeOut;
            this.readTimeOut = httpRequestConfig.readTimeOut;
            this.doOutput = httpRequestConfig.doOutput;
            this.doInput = httpRequestConfig.doInput;
            this.useCaches = httpRequestConfig.useCaches;
            this.shouldRetry = httpRequestConfig.shouldRetry;
        }

        /**
         * Each call returns a new config, so one Builder can produce several independent configs.
         */
        public HTTPRequestConfig build() {
            HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig();
            httpRequestConfig.connectTimeOut = this.connectTimeOut;
            httpRequestConfig.readTimeOut = this.readTimeOut;
            httpRequestConfig.doOutput = this.doOutput;
            httpRequestConfig.doInput = this.doInput;
            httpRequestConfig.useCaches = this.useCaches;
            httpRequestConfig.shouldRetry = this.shouldRetry;
            return httpRequestConfig;
        }

        /**
         * Each chaining setter returns this Builder; for example, new
         * Builder().readTimeOut(30000).build() keeps every other default.
         */
        public Builder connectTimeOut(int connectTimeOut) {
            this.connectTimeOut = connectTimeOut;
            return this;
        }

        public Builder doInput(boolean doInput) {
            this.doInput = doInput;
            return this;
        }

        public Builder doOutput(boolean doOutput) {
            this.doOutput = doOutput;
            return this;
        }

        public Builder readTimeOut(int readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }

        public Builder shouldRetry(boolean shouldRetry) {
            this.shouldRetry = shouldRetry;
            return this;
        }

        public Builder useCaches(boolean useCaches) {
            this.useCaches = useCaches;
            return this;
        }
    }
}
