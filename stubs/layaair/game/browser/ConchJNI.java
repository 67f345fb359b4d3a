/*
 * Stand-in (not the real engine): the call that runs a JS statement in the game. The game's JS
 * side is the engine's, so each statement is kept (scripts) and logged, in order.
 */
package layaair.game.browser;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConchJNI {

    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    private ConchJNI() {
    }

    public static void RunJS(String script) {
        scripts.add(script);
        Log.d("ConchJNI", "RunJS " + script);
    }
}
