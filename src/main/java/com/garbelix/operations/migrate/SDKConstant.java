package com.garbelix.operations.migrate;

/**
 * Constants of the operations core.
 */
public class SDKConstant {

    /**
     * Where an app configuration came from: the server, the local copy, or the rescue channel.
     */
    public enum AppSource {
        /**
         * Names and order back name() and ordinal(); renaming or reordering changes them.
         */
        REMOTE,
        LOCAL,
        RESCUE
    }
}
