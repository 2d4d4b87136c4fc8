/* Stand-in written for this app, replacing RongCloud IM's VoiceMessage: a voice clip body (the Uri of a local
   audio file and its length in seconds), coded as JSON. Sender and receiver share one device here, so the
   receiver plays the same file. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;
    private String extra;

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject o = Codec.decode(data);
        uri = Codec.uri(o, "uri");
        duration = o.optInt("duration");
        extra = Codec.string(o, "extra");
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage m = new VoiceMessage();
        m.uri = uri;
        m.duration = duration;
        return m;
    }

    @Override
    public byte[] encode() {
        return Codec.encode("uri", uri, "duration", duration, "extra", extra);
    }

    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
