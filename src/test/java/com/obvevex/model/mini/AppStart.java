/*
 * Test helper that launches the app the way the launcher would. It replaces any running template
 * server, points the template.server property at the new one, then resolves and builds the
 * manifest's launcher activity through setup, which takes it to resumed. The remaining helpers
 * read the server's current answer, send raw taps, and run the main looper while background
 * requests finish.
 */
package com.obvevex.model.mini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.TemplateServer;

/** Starts the app as its start does: the template server stand-in, then the manifest's launcher activity. */
public class AppStart {
    /**
     * Kept static so that each launch can stop the server left running by the previous one.
     */
    public static TemplateServer server;

    public static Activity launch() throws Exception {
        return launch(new TemplateServer(0, TemplateServer.DATA), "");
    }

    /** Launches against that server, with path added to the URL that the setting hands on. */
    public static Activity launch(TemplateServer templates, String path) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = templates;
        // This is set before the activity starts, and ApiClient reads the property on each
        // request. A path such as missing/ therefore makes every request of that launch fail.
        System.setProperty("template.server", server.url() + path);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent rather than being named here, so the helper
        // follows whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** What the server answers for template 1459 now. */
    public static String detail() {
        try (Scanner scanner = new Scanner(new URL(server.url() + "template/detail?id=1459").openStream())) {
            // Only the first line of the answer is returned. An I/O failure comes back as its text
            // instead of being thrown, so callers polling for a substring simply keep waiting.
            return scanner.nextLine();
        } catch (IOException e) {
            return e.toString();
        }
    }

    /** A finger down and up on the view. */
    public static void tap(View view) {
        // Sends a down and then an up at (0,0) with zero times. Views that react on ACTION_UP see
        // a real tap this way, unlike performClick, which skips touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Runs the main looper until done holds, for 5 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, about 5 s in all, which gives
        // background threads time to post their results.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs anything posted after the condition became true, even when the limit
        // was reached.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
