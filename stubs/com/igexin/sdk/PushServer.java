/* Stand-in written for this app: the server side of the Getui push stand-in. The backend replacement sends a
   transmission payload to a user (alias) through it, as the push server does. */
package com.igexin.sdk;

public final class PushServer {
    /** Delivers a GTTransmitMessage with this payload to the app's registered GTIntentService
     *  (onReceiveMessageData, on the main thread) when the alias is bound on this device; returns whether it was. */
    public static boolean transmit(String alias, byte[] payload) {
        return PushManager.deliver(alias, payload);
    }
}
