package com.syvitia.sdk;

/**
 * Implemented by the game and handed in through IGGConfigurationBuilder.setGameDelegate, for the
 * SDK to ask the game about its own state.
 */
public interface IGGGameDelegate {
}
