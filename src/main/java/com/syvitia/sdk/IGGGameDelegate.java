package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

/**
 * Implemented by the game and handed in through IGGConfigurationBuilder.setGameDelegate, for the
 * SDK to ask the game about its own state.
 */
public interface IGGGameDelegate {
    /**
     * The character the player is playing, or null.
     */
    IGGCharacter getCharacter();

    /**
     * The game server the player is on, or null.
     */
    IGGServerInfo getServerInfo();
}
