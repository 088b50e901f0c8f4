// Plays Android's part around the app under Robolectric (the host, not the app): it launches AppActivity after the
// Application, runs the main thread while the app works, launches each activity that the app starts from its intent
// (pausing the game beneath it), and ends the activities that finish.
package com.dorrotix.pnm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class Host {
    /** How long the app must stay quiet before settle() returns, in ms. */
    private static final long QUIET = 500;

    /**
     * Built but not created; start() runs it through setup.
     */
    public final ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class);
    /**
     * Screens launched from intents, oldest first; each is removed once it finishes.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private int toastsShown;
    /**
     * True while a screen covers the game, so the game is paused and resumed only once.
     */
    private boolean gamePaused;

    /** Launches AppActivity, as Android does once the Application is created, and lets the app settle. */
    public static Host start() {
        Host host = new Host();
        host.game.setup();
        host.settle();
        return host;
    }

    /** Calls AppA.buy from a thread of its own, as the game's native code does. */
    public void buy(String index) throws InterruptedException {
        // Runs off the main thread, so the app must post its own work to the main thread. join
        // makes sure the call has returned before settle runs.
        Thread nativeThread = new Thread(() -> AppA.buy("", "", "", index, ""));
        nativeThread.start();
        nativeThread.join();
        settle();
    }

    /** Presses and releases the back key. */
    public void back() {
        // Down and up are both sent, as a real key press delivers them.
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    public boolean processKilled() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /** Runs the main thread until the app has stayed quiet for QUIET ms. */
    public void settle() {
        // The quiet window restarts whenever step does work. For example, with work at 0 and 120
        // ms and none after, this returns at about 620 ms.
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < QUIET; ) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else {
                try {
                    // Gives background threads time to post to the main looper before the next
                    // check.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private boolean step() {
        // Read before idle(), which empties the queue.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        // Compared by count, so each new toast is printed once.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            // One launch per step; any further started intents are taken on the following steps.
            launch(started);
            return true;
        }
        // Iterates over a copy because screens is changed inside the loop.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                System.out.println("host: " + screen.get().getClass().getSimpleName() + " finished");
                // Robolectric does not carry out the finish, so the host runs the remaining
                // lifecycle.
                screen.pause().stop().destroy();
                screens.remove(screen);
                busy = true;
            }
        }
        // The isDestroyed check keeps this from running again on later steps.
        if (game.get().isFinishing() && !game.get().isDestroyed() && screens.isEmpty()) {
            System.out.println("host: AppActivity finished" + (processKilled() ? ", the app's process killed" : ""));
            (gamePaused ? game : game.pause()).stop().destroy();
            gamePaused = false;
            busy = true;
        } else if (gamePaused && screens.isEmpty()) {
            game.resume();
            gamePaused = false;
            busy = true;
        }
        return busy;
    }

    private void launch(Intent intent) {
        String name = intent.getComponent().getClassName();
        System.out.println("host: launching " + name + " for " + intent.getStringExtra("LAUNCH_COMPONENT"));
        // Only the first screen over the game pauses it; screens stacked after that leave it
        // paused.
        if (!gamePaused) {
            game.pause();
            gamePaused = true;
        }
        try {
            // setup() creates, starts and resumes the screen with the intent and its extras.
            screens.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
