package com.syvitia.aws.auth;

/**
 * Stand-in for the relocated AWS SDK interface of the same name: where a client takes the
 * credentials it signs its requests with.
 */
public interface AWSCredentialsProvider {
    AWSCredentials getCredentials();
}
