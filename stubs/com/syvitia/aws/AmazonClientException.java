package com.syvitia.aws;

/**
 * Stand-in for the relocated AWS SDK class of the same name: the failure of a call to an AWS
 * service (no answer, or an answer that refuses the request).
 */
public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
