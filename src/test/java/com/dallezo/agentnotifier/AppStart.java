package com.dallezo.agentnotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.StandInBackend;

/**
 * The start (not a test; run with {@code mvn -o test -Dtest=AppStart}): serves the stand-in backend,
 * launches the manifest's launcher activity, follows the activity it starts when it finishes at once,
 * and prints the text of each view the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Shut down in finally, so a failing launch does not leave the backend running.
        StandInBackend backend = StandInBackend.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ActivityController<? extends Activity> controller = Screens.launch(intent);
            // A launcher that finishes at once, for example to route to sign-in, is replaced by
            // the activity it started.
            while (controller.get().isFinishing()) {
                Intent next = shadowOf(controller.get()).getNextStartedActivity();
                controller.destroy();
                controller = Screens.launch(next);
            }
            // the screen is shown once its own loading (network, loaders) has stopped changing it
            List<String> shown = Screens.texts(controller.get().getWindow().getDecorView());
            // Waits for three identical snapshots in a row, taken 300 ms apart. It stops after 30
            // rounds, about 9 s, and prints whatever is shown.
            for (int same = 0, round = 0; same < 3 && round < 30; round++) {
                Thread.sleep(300);
                // Runs the main-thread work posted since the last snapshot.
                shadowOf(Looper.getMainLooper()).idle();
                List<String> now = Screens.texts(controller.get().getWindow().getDecorView());
                same = now.equals(shown) ? same + 1 : 0;
                shown = now;
            }
            System.out.println("== " + controller.get().getClass().getSimpleName());
            for (String text : shown) {
                System.out.println(text);
            }
            // Takes the screen through its normal teardown before the backend stops.
            controller.pause().stop().destroy();
        } finally {
            backend.shutdown();
        }
    }
}
