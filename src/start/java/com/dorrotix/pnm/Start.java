// The start (not a test): starts the app under Robolectric as Android does, then makes the game's calls given in the
// system property "calls" in order (a product index: AppA.buy; "back": the back key), printing the app's log and toasts.
package com.dorrotix.pnm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static {
        // Set before any test runs, so the app's log goes to standard output from the start.
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() throws InterruptedException {
        Host host = Host.start();
        // An unset or blank property gives one empty string, which is skipped below. For example,
        // "2 back 1" gives three calls.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            // Once the app has killed its process, no further calls are made.
            if (host.processKilled()) {
                break;
            } else if (call.equals("back")) {
                System.out.println("host: back key");
                host.back();
            } else if (!call.isEmpty()) {
                System.out.println("host: the game calls AppA.buy with index " + call);
                host.buy(call);
            }
        }
    }
}
