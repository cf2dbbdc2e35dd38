// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Entry point for the Fit clients. */
public final class Fitness {
    private Fitness() { }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) { return new RecordingClient(); }
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) { return new HistoryClient(); }
}
