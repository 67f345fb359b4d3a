/*
 * Stand-in (not the real engine): the engine's settings, read from config.ini ("key=value" lines).
 * CheckNetwork "0" turns the network check off.
 */
package layaair.game.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class config {

    private static final config instance = new config();

    public boolean m_bCheckNetwork = true;
    private Properties properties = new Properties();

    public static config GetInstance() {
        return instance;
    }

    /** Replaces the settings with those read from the stream, and closes it. */
    public void init(InputStream in) {
        if (in == null) {
            Log.e("config", "no config.ini");
            return;
        }
        Properties read = new Properties();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            read.load(reader);
        } catch (IOException e) {
            Log.e("config", "config.ini unreadable", e);
            return;
        }
        properties = read;
        m_bCheckNetwork = !"0".equals(read.getProperty("CheckNetwork", "1").trim());
    }

    public String getProperty(String key, String defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : value.trim();
    }
}
