// Stand-in for the Cast framework's CastContext, written for this project: the served one loads Cast from
// Google Play services (a dynamite module), which can't run here. This one answers as Cast does when no Cast
// device is around: the state stays NO_DEVICES_AVAILABLE, listeners are kept but never called, there is no
// session manager, and the route selector is empty.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.media.MediaRouteSelector;
import java.util.ArrayList;
import java.util.List;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext shared;
    private final Context context;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();

    private CastContext(Context context) { this.context = context; }

    /**
     * Reads no options provider from the manifest, so it never throws; the Cast framework throws
     * IllegalStateException when none is declared.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (shared == null) shared = new CastContext(context.getApplicationContext());
        return shared;
    }

    public static synchronized CastContext getSharedInstance() { return shared; }

    /** The framework's own lookup (CastButtonFactory): the shared context once made. */
    public static CastContext zza(Context context) { return getSharedInstance(); }

    public int getCastState() { return CastState.NO_DEVICES_AVAILABLE; }

    public SessionManager getSessionManager() { return null; }

    public MediaRouteSelector getMergedSelector() { return MediaRouteSelector.EMPTY; }

    public void addCastStateListener(CastStateListener listener) { castStateListeners.add(listener); }

    public void removeCastStateListener(CastStateListener listener) { castStateListeners.remove(listener); }

    public boolean isAppVisible() { return false; }
}
