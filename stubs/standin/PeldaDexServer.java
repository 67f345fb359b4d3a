/*
 * Stand-in (not the real service): the PeldaDex server's endpoints on the stand-in server.
 */
package standin;

public final class PeldaDexServer {

    private PeldaDexServer() {
    }

    static void register() {
    }
}
