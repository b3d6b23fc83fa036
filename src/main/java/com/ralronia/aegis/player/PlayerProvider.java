package com.ralronia.aegis.player;

import media.ErrorDescription;

/**
 * What the fragment that creates the player is to its initialization listener.
 */
public interface PlayerProvider {

    /** Initialization listener. */
    interface OnInitializedListener {
        /** The player exists; isOnline tells whether the device has a network. */
        void onInitializationSuccess(PlayerProvider provider, CalvaRix player, boolean isOnline);

        /** No player could be made. */
        void onInitializationFailure(PlayerProvider provider, ErrorDescription initializationError);
    }
}
