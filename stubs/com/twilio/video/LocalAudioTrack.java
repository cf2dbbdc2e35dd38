// Stand-in written for this project for Twilio Video's LocalAudioTrack (com.twilio:video-android 7):
// the served class records through Twilio's native media engine (twilio_video_android_so), which does
// not load on the host (Robolectric). This microphone track keeps its name and its enabled/released
// state, with the served class's permission rule; it carries no sound.
package com.twilio.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import java.util.UUID;

public class LocalAudioTrack extends AudioTrack {
    private boolean released;

    LocalAudioTrack(boolean enabled, String name) {
        super(0L, enabled, name);
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return create(context, enabled, (String) null);
    }

    public static LocalAudioTrack create(Context context, boolean enabled, String name) {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            throw new IllegalStateException("RECORD_AUDIO permission must be granted to create audio track");
        return new LocalAudioTrack(enabled, name != null ? name : UUID.randomUUID().toString());
    }

    @Override
    public synchronized boolean isEnabled() {
        return !released && super.isEnabled();
    }

    public synchronized void enable(boolean enabled) {
        if (!released) setEnabled(enabled);
    }

    @Override
    public synchronized void release() {
        released = true;
    }

    @Override
    boolean isReleased() {
        return released;
    }
}
