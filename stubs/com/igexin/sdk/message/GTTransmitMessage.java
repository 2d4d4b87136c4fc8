/* Stand-in written for this app, replacing Getui push's GTTransmitMessage: a transmission (pass-through)
   message, whose payload the app's intent service reads. */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) { this.payload = payload; }

    public byte[] getPayload() { return payload; }
}
