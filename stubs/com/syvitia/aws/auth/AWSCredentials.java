package com.syvitia.aws.auth;

/**
 * Stand-in for the relocated AWS SDK interface of the same name: an access key id and its
 * secret key.
 */
public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
