package com.peldadex.sdk.platform;

public interface PeldaDexExitListener {

    /** The channel has no exit page of its own: the game asks the player itself. */
    void onGameExit();
}
