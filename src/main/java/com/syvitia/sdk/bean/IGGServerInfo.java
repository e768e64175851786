package com.syvitia.sdk.bean;

import com.garbelix.operations.migrate.bean.ServerInfo;

/**
 * The game server the player is on, as the game reports it through IGGGameDelegate.getServerInfo;
 * the server id and line id of the operations core's ServerInfo.
 */
public class IGGServerInfo extends ServerInfo {
}
