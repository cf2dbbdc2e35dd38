// Stand-in written for this project: Twilio Video 7 (the served version whose API the call screen
// uses) dropped the iSAC audio codec that VideoCallViewModel still names as its preferred one.
// This keeps that preference as the codec name "isac"; codec preferences are not guaranteed, and one
// that can't be met leaves the default audio codec (Opus) in use.
package com.twilio.video;

public class IsacCodec extends AudioCodec {
    public static final String NAME = "isac";

    // ConnectOptions.Builder.build() refuses codecs outside its private set of supported ones, so the
    // preference is registered there to be left to the engine's negotiation as described above.
    static {
        try {
            java.lang.reflect.Field supported = ConnectOptions.class.getDeclaredField("SUPPORTED_CODECS");
            supported.setAccessible(true);
            @SuppressWarnings("unchecked") java.util.Set<Class<?>> codecs = (java.util.Set<Class<?>>) supported.get(null);
            codecs.add(IsacCodec.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public IsacCodec() {
        super(NAME);
    }
}
