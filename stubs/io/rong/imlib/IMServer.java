/* Stand-in written for this app: the server side of the in-memory IM that replaces the RongCloud IM service.
   It issues tokens and keeps every user's message store (static, in this process). The backend replacement
   sends server messages (match, whisper, question, gift, notification) to a user through send(). */
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IMServer {
    static final Object LOCK = new Object();
    private static int lastId;
    /** owner user id -> target user id -> conversation, in order of creation. */
    static final Map<String, Map<String, Conv>> STORES = new HashMap<>();

    static final class Rec {
        int id;
        boolean send;
        String target, sender, objectName, extra;
        byte[] data;
        Message.SentStatus sent;
        int flag;
        long time;
    }

    static final class Conv {
        final List<Rec> recs = new ArrayList<>();
        int unread;
    }

    /** Another client connects as userId: the client connected here as that user is kicked off, as the IM service does. */
    public static void connectElsewhere(String userId) { RongIMClient.kickedOff(userId); }

    /** The token of a user, the same each time. */
    public static String register(String userId) {
        return "im." + userId + "." + Integer.toHexString(("seemore-im/" + userId).hashCode());
    }

    /** The user a token was issued to, or null for a token this server did not issue. */
    static String userOf(String token) {
        if (token == null) return null;
        int a = token.indexOf('.'), b = token.lastIndexOf('.');
        if (a < 0 || b <= a + 1) return null;
        String user = token.substring(a + 1, b);
        return token.equals(register(user)) ? user : null;
    }

    /** Stores a PRIVATE message from one user to another (SEND copy, RECEIVE copy unread) and delivers it to
     *  the app's receive listener when the receiver is the connected user. */
    public static void send(String fromUserId, String toUserId, String objectName, byte[] content) {
        long now = System.currentTimeMillis();
        Rec in;
        synchronized (LOCK) {
            store(fromUserId, toUserId, true, fromUserId, objectName, content, now, 0);
            in = store(toUserId, fromUserId, false, fromUserId, objectName, content, now, 0);
        }
        RongIMClient.deliver(toUserId, in);
    }

    /** Call with LOCK held. Kept only when the type is persisted; a received one counts as unread when counted. */
    static Rec store(String owner, String target, boolean send, String sender, String objectName, byte[] data,
                     long time, int flag) {
        Rec r = new Rec();
        r.id = ++lastId;
        r.send = send;
        r.target = target;
        r.sender = sender;
        r.objectName = objectName;
        r.data = data;
        r.sent = Message.SentStatus.SENT;
        r.flag = flag;
        r.time = time;
        int tag = RongIMClient.flagOf(objectName);
        if ((tag & MessageTag.ISPERSISTED) != 0) {
            Conv c = conv(owner, target, true);
            c.recs.add(r);
            if (!send && (tag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED && (flag & 1) == 0) c.unread++;
        }
        return r;
    }

    /** Call with LOCK held. */
    static Conv conv(String owner, String target, boolean create) {
        Map<String, Conv> store = STORES.get(owner);
        if (store == null) {
            if (!create) return null;
            STORES.put(owner, store = new LinkedHashMap<>());
        }
        Conv c = store.get(target);
        if (c == null && create) store.put(target, c = new Conv());
        return c;
    }

    /** Call with LOCK held. A message of the owner's store by id, or null. */
    static Rec find(String owner, int id) {
        Map<String, Conv> store = owner == null ? null : STORES.get(owner);
        if (store != null) for (Conv c : store.values()) for (Rec r : c.recs) if (r.id == id) return r;
        return null;
    }
}
