package com.syvitia.aws.internal;

import com.syvitia.aws.auth.AWSCredentials;
import com.syvitia.aws.auth.AWSCredentialsProvider;

/**
 * Stand-in for the relocated AWS SDK class of the same name: hands out the credentials it was
 * given.
 */
public class StaticCredentialsProvider implements AWSCredentialsProvider {
    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public AWSCredentials getCredentials() {
        return credentials;
    }
}
