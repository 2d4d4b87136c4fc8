/* Stand-in written for this app, replacing RongCloud IM's MessageContent: the base of every message body.
   encode() gives the bytes that travel and are stored; a subclass is rebuilt from them by its byte[] constructor. */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
