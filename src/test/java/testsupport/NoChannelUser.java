package testsupport;

import com.peldadex.sdk.impl.SimpleDefaultUser;

/**
 * The user plugin of a build that names none, installed by tests of the game SDK's own paths
 * (tourist login and bind on the PeldaDex server alone): it offers no channel method.
 */
public class NoChannelUser extends SimpleDefaultUser {
}
