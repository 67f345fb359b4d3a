/*
 * Stand-in (not the real engine): what the game engine asks of the app that hosts it.
 */
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {

    /** A value the engine needs from its host, e.g. "CacheDir". */
    Object laya_get_value(String key);
}
