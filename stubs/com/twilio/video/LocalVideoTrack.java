// Stand-in written for this project for Twilio Video's LocalVideoTrack (com.twilio:video-android 7):
// the served class renders through Twilio's native media engine (twilio_video_android_so), which does
// not load on the host (Robolectric). This camera track keeps its capturer, name, sinks and
// enabled/released state, with the served class's permission rule; no frames reach its sinks.
package com.twilio.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import tvi.webrtc.VideoCapturer;
import tvi.webrtc.VideoSink;

public class LocalVideoTrack extends VideoTrack {
    private final VideoCapturer videoCapturer;
    private final List<VideoSink> sinks = new ArrayList<>();
    private boolean released;

    LocalVideoTrack(VideoCapturer capturer, boolean enabled, String name) {
        super(null, enabled, name);
        this.videoCapturer = capturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer) {
        return create(context, enabled, capturer, null);
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer, String name) {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            throw new IllegalStateException("CAMERA permission must be granted to create video track");
        if (capturer == null) throw new NullPointerException("VideoCapturer must not be null");
        return new LocalVideoTrack(capturer, enabled, name != null ? name : UUID.randomUUID().toString());
    }

    public VideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    @Override
    public synchronized void addSink(VideoSink sink) {
        if (!released && !sinks.contains(sink)) sinks.add(sink);
    }

    @Override
    public synchronized void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    @Override
    public synchronized List<VideoSink> getSinks() {
        return new ArrayList<>(sinks);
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
        if (released) return;
        released = true;
        sinks.clear();
        videoCapturer.dispose();
    }

    @Override
    synchronized boolean isReleased() {
        return released;
    }
}
