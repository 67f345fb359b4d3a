/*
 * Starts MainActivity under Robolectric with StandInServer running, waits for the first toast,
 * then prints the toasts, the JS strings collected in ConchJNI.scripts and the text of every
 * visible TextView in the window and in each shown dialog. It then plays the game script's part
 * through JSBridge: it hides the splash and, when canTouristLoginFlag is set, calls touristLogin
 * and lists the activities that call started. Last, it draws the decor view into a PNG in the
 * build folder. The two counters make each print call show only the entries added since the
 * previous call. StandInServer is stopped in finally, so it is stopped even when a wait fails.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import layaair.game.browser.ConchJNI;
import standin.StandInServer;
import testsupport.Wait;

/**
 * The program's start (README): runs MainActivity with the stand-in server up, prints what the
 * screen shows and writes a PNG of the window into the build folder. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /**
     * Index of the first toast not yet printed; print moves it up to the current toast count.
     */
    private int toastsPrinted;
    /**
     * Same as toastsPrinted, but for ConchJNI.scripts.
     */
    private int scriptsPrinted;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // Like most devices, this one has no generic device-id supplier to bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.service.action.msa");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The first toast marks the start as answered; Wait.until throws an AssertionError
            // after 10 s of wall time.
            Wait.until(() -> toasts().size() > 0);
            // Gives later answers from the worker threads time to arrive before anything is
            // printed.
            settle();
            print("started; SDK usable " + JSBridge.canUseSDKFlag + ", tourist login allowed "
                    + JSBridge.canTouristLoginFlag);
            printViews("window", activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    printDialog(dialog);
                }
            }
            // The game's JS side, through JSBridge: it takes the splash down once it has loaded,
            // and asks for a tourist login where the server allows one.
            JSBridge.hideSplash();
            if (JSBridge.canTouristLoginFlag) {
                // Scripts and toasts are counted together, so the loop below stops at the first
                // new one of either kind; for example, 3 scripts plus 1 toast make 4, and the loop
                // ends once the sum reaches 5, or after at most 100 settle rounds (250 s of looper
                // time).
                int before = ConchJNI.scripts.size() + toasts().size();
                JSBridge.touristLogin();
                // the channel's visitor login shows its loading page for a while
                for (int i = 0; i < 100 && ConchJNI.scripts.size() + toasts().size() <= before; i++) {
                    settle();
                }
                print("tourist login");
                // Each getNextStartedActivity call removes the intent it returns, so this drains
                // the queue and ends on null.
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("screen started: " + next.getComponent().getShortClassName() + " "
                            + next.getStringExtra(ViewsClassKey.CLASS_KEY));
                }
            }
            File png = new File(buildFolder(), "start-screen.png");
            writePng(activity.getWindow().getDecorView(), png);
            System.out.println("window written to " + png);
        } finally {
            StandInServer.stop();
        }
    }

    /** Lets the worker threads' answers reach the main thread, the clock moving on 2.5 s. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 50 ms add up to the 2.5 s; the 20 ms real sleep between rounds lets worker
        // threads post before the next idle.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private List<Toast> toasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    }

    private void print(String step) {
        System.out.println("== " + step);
        List<Toast> toasts = toasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsPrinted)), "text"));
        }
        for (; scriptsPrinted < ConchJNI.scripts.size(); scriptsPrinted++) {
            System.out.println("JS: " + ConchJNI.scripts.get(scriptsPrinted));
        }
    }

    private void printDialog(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                    + shadowOf((AlertDialog) dialog).getMessage());
        }
        printViews("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
    }

    private void printViews(String where, View view) {
        // A view that is not visible skips its whole subtree, so text inside a hidden container is
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(where + ": " + view.getClass().getSimpleName() + " \""
                    + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(where, group.getChildAt(i));
            }
        }
    }

    private static File buildFolder() throws Exception {
        // .../<build folder>/test-classes/demo/StartProgram.class
        File classFile = new File(StartProgram.class.getClassLoader().getResource("demo/StartProgram.class").toURI());
        // Goes three levels up from demo/StartProgram.class (demo, then test-classes, then the
        // build folder); this only works when the class comes from a directory, not a jar.
        return classFile.getParentFile().getParentFile().getParentFile();
    }

    private static void writePng(View view, File file) throws Exception {
        // A view that has not been laid out reports 0, so a width of 0 becomes 480 and a height of
        // 0 becomes 800.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
