package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: the SDKs answer from worker threads. */
public final class Wait {

    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        until(condition, Duration.ZERO);
    }

    /** As until, the main looper's clock moving on by a quarter second each round. */
    public static void untilAdvancing(BooleanSupplier condition) {
        until(condition, Duration.ofMillis(250));
    }

    private static void until(BooleanSupplier condition, Duration step) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
