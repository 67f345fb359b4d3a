/*
 * Reports to the caller whether the login just made was a tourist login.
 */
package com.peldadex.sdk.distributor.login.listener;

public interface CanTouristLoginListener {

    void onTouristResult(boolean isTouristLogin);
}
