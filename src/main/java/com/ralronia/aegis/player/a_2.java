package com.ralronia.aegis.player;

import media.ErrorDescription;

/**
 * What the fragment that creates the player is to its initialization listener.
 */
public interface a_2 {

    /** Initialization listener. */
    interface a_3 {
        /** The player exists; isOnline tells whether the device has a network. */
        void f(a_2 host, CalvaRix player, boolean isOnline);

        /** No player could be made. */
        void b(a_2 host, ErrorDescription initializationError);
    }
}
