package demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A full-screen splash over the engine view while the game loads: the app's name on a plain
 * background. It cannot be cancelled; the game's side dismisses it.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setBackgroundColor(Color.rgb(250, 176, 40));
        view.setTextColor(Color.BLACK);
        view.setTextSize(28);
        view.setGravity(Gravity.CENTER);
        view.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        setContentView(view);
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }
}
