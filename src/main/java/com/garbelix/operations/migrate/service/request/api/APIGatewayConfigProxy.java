package com.garbelix.operations.migrate.service.request.api;

/**
 * The credentials the API gateway requests are signed with.
 */
public interface APIGatewayConfigProxy {

    String getGameId();

    String getSecretKey();

    String getToken();
}
