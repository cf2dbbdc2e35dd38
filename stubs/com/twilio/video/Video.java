// Stand-in written for this project for Twilio Video's entry point Video (com.twilio:video-android 7):
// the served class connects through Twilio's native engine (twilio_video_android_so), which does not
// load on the host (Robolectric), and no Twilio room service is reachable from it. connect() does what
// the served class does up to there (checks the options, makes the Room and returns it while it
// connects) and then reports on the main thread what a phone gets when the signaling service can't be
// reached: onConnectFailure with Twilio's code 53000.
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.EnumMap;
import java.util.Map;

public abstract class Video {
    private static LogLevel level = LogLevel.ERROR;
    private static final Map<LogModule, LogLevel> moduleLogLevel = new EnumMap<>(LogModule.class);
    private static AudioDevice audioDevice;

    public static synchronized Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        if (context == null) throw new NullPointerException("context must not be null");
        if (connectOptions == null) throw new NullPointerException("connectOptions must not be null");
        if (roomListener == null) throw new NullPointerException("roomListener must not be null");
        Handler handler = new Handler(Looper.getMainLooper());
        Room room = new Room(context.getApplicationContext(), connectOptions.getRoomName(), handler, roomListener);
        handler.post(() -> roomListener.onConnectFailure(room,
            new TwilioException(TwilioException.SIGNALING_CONNECTION_ERROR_EXCEPTION, "Signaling connection error", "The video service can't be reached")));
        return room;
    }

    static synchronized void release(Room room) {
    }

    public static String getVersion() {
        return "7.10.2";
    }

    public static LogLevel getLogLevel() {
        return level;
    }

    public static LogLevel getModuleLogLevel(LogModule module) {
        LogLevel moduleLevel = moduleLogLevel.get(module);
        return moduleLevel != null ? moduleLevel : level;
    }

    public static AudioDevice getAudioDevice() {
        return audioDevice;
    }

    public static synchronized void setAudioDevice(AudioDevice device) {
        audioDevice = device;
    }

    /**
     * Only stored here, unlike Twilio's class, which also passes the level to its native engine's
     * logging; this stub has no engine to log.
     */
    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void setModuleLogLevel(LogModule module, LogLevel logLevel) {
        moduleLogLevel.put(module, logLevel);
    }
}
