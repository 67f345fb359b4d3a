/*
 * Stand-in (not the real service): the Channel server's endpoints on the stand-in server.
 */
package standin;

public final class ChannelServer {

    private ChannelServer() {
    }

    static void register() {
    }
}
