/* Stand-in written for this app, replacing RongCloud IM's TextMessage: a text message body, coded as JSON. */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public TextMessage() {
    }

    public TextMessage(byte[] data) {
        JSONObject o = Codec.decode(data);
        content = Codec.string(o, "content");
        extra = Codec.string(o, "extra");
    }

    public static TextMessage obtain(String text) {
        TextMessage m = new TextMessage();
        m.content = text;
        return m;
    }

    @Override
    public byte[] encode() {
        // Only content and extra are coded here, while RongCloud IM's TextMessage also codes
        // sender user info and mentions when set.
        return Codec.encode("content", content, "extra", extra);
    }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
