package com.syvitia.sdk.bean;

/**
 * The game's character the player is playing, as the game reports it through
 * IGGGameDelegate.getCharacter.
 */
public class IGGCharacter {
    /**
     * The id is not checked, so a null id is kept as null.
     */
    private String charId;

    public IGGCharacter(String charId) {
        this.charId = charId;
    }

    public String getCharId() {
        return charId;
    }
}
