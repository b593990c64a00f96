/*
 * Polls a condition while running the main looper, so callbacks posted to it are delivered as on a
 * device, and fails after a fixed deadline.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public class Wait {
    /** Runs the main looper, as Android would, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // The deadline is 20000 ms from now; past it, the wait fails the test instead of hanging.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Runs whatever has been posted to the main looper, where Robolectric holds it until
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause lets worker threads progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
