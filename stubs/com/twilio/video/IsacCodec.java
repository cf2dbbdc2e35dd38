// Stand-in written for this project: Twilio Video 7 (the served version whose API the call screen
// uses) dropped the iSAC audio codec that VideoCallViewModel still names as its preferred one.
// This keeps that preference as the codec name "isac"; codec preferences are not guaranteed, and one
// that can't be met leaves the default audio codec (Opus) in use.
package com.twilio.video;

public class IsacCodec extends AudioCodec {
    public static final String NAME = "isac";

    public IsacCodec() {
        super(NAME);
    }
}
