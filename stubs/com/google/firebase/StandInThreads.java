// Stand-in helper (not a Firebase API), written for this project: the "main thread" on which the
// Firebase stand-ins deliver snapshot listeners and run storage transfers.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public final class StandInThreads {
    private static volatile Executor override;

    private StandInThreads() {}

    /** Posts to the main looper (under Robolectric: runs when the main looper idles). */
    public static Executor main() {
        Executor e = override;
        return e != null ? e : r -> new Handler(Looper.getMainLooper()).post(r);
    }

    /** For checks outside Android: replaces the main-looper executor (null restores it). */
    public static void setMainExecutor(Executor executor) {
        override = executor;
    }
}
