// Stand-in for Stetho, written for this project: debugging bridge left out, so this does nothing.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    private Stetho() { }

    /** No-op: no Chrome DevTools bridge is started. */
    public static void initializeWithDefaults(Context context) { }
}
