package com.mivilor.noveljuntion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.mivilor.noveljuntion.stubs.StandInServers;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: fresh stand-in state, a signed-in user, waiting for the servers' answers. */
public class TestSupport {

    public static void serve() {
        StandInServers.start();
        StandInServers.reset();
    }

    /** Signs in user 1 (asha) as a good login would. */
    public static void signIn() {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("asha@example.com", "1");
        GlobalVar.mLoginCheck = 1;
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** True once the view holds a 2:3 stand-in cover, not the square placeholder (itself a bitmap). */
    public static boolean showsCover(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && view.getDrawable().getIntrinsicHeight() > view.getDrawable().getIntrinsicWidth();
    }
}
