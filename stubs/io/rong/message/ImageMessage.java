/* Stand-in written for this app, replacing RongCloud IM's ImageMessage: an image body (thumbnail, local and
   remote Uris, extra text), coded as JSON. RongIMClient.sendImageMessage sets the remote Uri to the local
   file when none is set (sender and receiver share one device here). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String extra;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject o = Codec.decode(data);
        thumUri = Codec.uri(o, "thumUri");
        localUri = Codec.uri(o, "localUri");
        remoteUri = Codec.uri(o, "imageUri");
        extra = Codec.string(o, "extra");
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri;
        m.localUri = localUri;
        return m;
    }

    @Override
    public byte[] encode() {
        return Codec.encode("thumUri", thumUri, "localUri", localUri, "imageUri", remoteUri, "extra", extra);
    }

    public Uri getThumUri() { return thumUri; }
    public void setThumUri(Uri thumUri) { this.thumUri = thumUri; }
    public Uri getLocalUri() { return localUri; }
    public void setLocalUri(Uri localUri) { this.localUri = localUri; }
    public Uri getRemoteUri() { return remoteUri; }
    public void setRemoteUri(Uri remoteUri) { this.remoteUri = remoteUri; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
