/*
 * Stand-in (not the real engine): the game engine as a plain view that shows the game URL it was
 * given. JS it is asked to run is kept by ConchJNI.
 */
package layaair.game.Market;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {

    private final Activity activity;
    private final Map<String, String> options = new HashMap<>();
    private IPluginRuntimeProxy proxy;
    private TextView view;

    public GameEngine(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    @Override
    public void game_plugin_init(int threadMode) {
        Log.d("GameEngine", "init " + threadMode + " cache " + proxy.laya_get_value("CacheDir")
                + " " + options);
        // This stub builds a plain TextView showing the gameUrl option, where the engine renders
        // the game.
        view = new TextView(activity);
        view.setBackgroundColor(Color.rgb(24, 32, 48));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(options.get("gameUrl"));
    }

    @Override
    public View game_plugin_get_view() {
        return view;
    }

    @Override
    public void game_plugin_onPause() {
        // Pause and resume only log in this stub, where the engine pauses and resumes the game.
        Log.d("GameEngine", "pause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.d("GameEngine", "resume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.d("GameEngine", "destroy");
        view = null;
    }
}
