package com.peldadex.sdk.base;

public interface IAcquireAccountListener {

    /** message: the channel account to bind the tourist to (JSON text). */
    void onAcquireAccountResult(String message);
}
