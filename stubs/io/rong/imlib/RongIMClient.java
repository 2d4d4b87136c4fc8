/* Stand-in written for this app, replacing the RongCloud IM client (RongIMClient): a working in-memory IM on
   top of IMServer. A token from IMServer.register connects its user; messages are stored per user with unique
   increasing ids, a RECEIVE copy goes to the target user's store with the sender as target id, and every
   callback and listener runs on the main looper. Content types are found by their @MessageTag value and rebuilt
   by their byte[] constructor. */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        NOT_CONNECTED(30001, "not connected"),
        /**
         * Only these three codes exist here; the RongCloud client's ErrorCode has many more.
         */
        PARAMETER_ERROR(33003, "parameter error");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() { return value; }

        public String getMessage() { return message; }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTING, CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static volatile String current;
    private static volatile ConnectionStatusListener statusListener;
    private static volatile OnReceiveMessageListener receiveListener;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
    }

    public static RongIMClient getInstance() { return INSTANCE; }

    /**
     * Does nothing here: the context and app key are ignored, where the RongCloud client sets up
     * its SDK with them.
     */
    public static void init(Context context, String appKey) {
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        synchronized (TYPES) {
            TYPES.put(tag(type).value(), type);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) { receiveListener = listener; }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) { statusListener = listener; }

    /** Connects the token's user; a token IMServer did not issue ends in onTokenIncorrect. */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        // The token is checked locally by IMServer, not by a server. current is set even when the
        // token is unknown, so a bad token also leaves no user connected.
        final String user = IMServer.userOf(token);
        current = user;
        post(() -> {
            if (user != null) status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            if (callback == null) return;
            if (user == null) callback.onTokenIncorrect();
            else callback.onSuccess(user);
        });
        return INSTANCE;
    }

    public String getCurrentUserId() { return current; }

    public void disconnect() {
        current = null;
        post(() -> status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED));
    }

    public void logout() { disconnect(); }

    static void kickedOff(String userId) {
        if (userId == null || !userId.equals(current)) return;
        current = null;
        post(() -> status(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final Message m = attach(message);
        if (callback != null) post(() -> {
            if (m.getMessageId() == 0) callback.onError(m, ErrorCode.NOT_CONNECTED);
            else callback.onAttached(m);
        });
        if (m.getMessageId() == 0) return;
        post(() -> {
            complete(m);
            if (callback != null) callback.onSuccess(m);
        });
    }

    /** The image is not uploaded: its remote Uri is the local file, which every user of this device can read. */
    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 final SendImageMessageCallback callback) {
        ImageMessage image = (ImageMessage) message.getContent();
        if (image.getRemoteUri() == null) image.setRemoteUri(image.getLocalUri());
        final Message m = attach(message);
        if (callback != null) post(() -> {
            if (m.getMessageId() == 0) callback.onError(m, ErrorCode.NOT_CONNECTED);
            else callback.onAttached(m);
        });
        if (m.getMessageId() == 0) return;
        post(() -> {
            // Progress is reported once, at 100, because nothing is uploaded; the RongCloud client
            // reports upload progress as the file goes up.
            if (callback != null) callback.onProgress(m, 100);
            complete(m);
            if (callback != null) callback.onSuccess(m);
        });
    }

    /** Stores a message as received from senderUserId in the connected user's conversation with targetId. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        String me = current;
        if (me == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        IMServer.Rec r;
        synchronized (IMServer.LOCK) {
            r = IMServer.store(me, targetId, false, senderUserId, tag(content.getClass()).value(), content.encode(),
                    System.currentTimeMillis(), receivedStatus == null ? 0 : receivedStatus.getFlag());
        }
        Message m = toMessage(r);
        m.setContent(content);
        ok(callback, m);
    }

    /** Up to count messages older than oldestMessageId (all when it is -1 or 0), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        String me = current;
        if (me == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Message> out = new ArrayList<>();
        synchronized (IMServer.LOCK) {
            IMServer.Conv c = IMServer.conv(me, targetId, false);
            for (int i = c == null ? -1 : c.recs.size() - 1; i >= 0 && out.size() < count; i--) {
                IMServer.Rec r = c.recs.get(i);
                if (oldestMessageId > 0 && r.id >= oldestMessageId) continue;
                Message m = toMessage(r);
                if (m != null) out.add(m);
            }
        }
        ok(callback, out);
    }

    /** The connected user's conversations holding messages, latest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        String me = current;
        if (me == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Conversation> out = new ArrayList<>();
        synchronized (IMServer.LOCK) {
            Map<String, IMServer.Conv> store = IMServer.STORES.get(me);
            if (store != null) for (Map.Entry<String, IMServer.Conv> e : store.entrySet()) {
                List<IMServer.Rec> recs = e.getValue().recs;
                if (recs.isEmpty()) continue;
                out.add(new Conversation(Conversation.ConversationType.PRIVATE, e.getKey(), e.getValue().unread,
                        toMessage(recs.get(recs.size() - 1))));
            }
        }
        Collections.sort(out, (a, b) -> Integer.compare(b.getLatestMessageId(), a.getLatestMessageId()));
        ok(callback, out);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        synchronized (IMServer.LOCK) {
            IMServer.Conv c = IMServer.conv(current, targetId, false);
            ok(callback, c == null ? 0 : c.unread);
        }
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int n = 0;
        synchronized (IMServer.LOCK) {
            Map<String, IMServer.Conv> store = IMServer.STORES.get(current);
            if (store != null) for (IMServer.Conv c : store.values()) n += c.unread;
        }
        ok(callback, n);
    }

    /** Zeroes the conversation's unread count and marks its received messages read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        synchronized (IMServer.LOCK) {
            IMServer.Conv c = IMServer.conv(current, targetId, false);
            if (c != null) {
                c.unread = 0;
                for (IMServer.Rec r : c.recs) if (!r.send) r.flag |= 1;
            }
        }
        ok(callback, true);
    }

    /** Stores the given status flags (1 = read, 2 = listened) on a message of the connected user. */
    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        synchronized (IMServer.LOCK) {
            IMServer.Rec r = IMServer.find(current, messageId);
            if (r != null) r.flag = status.getFlag();
            return r != null;
        }
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status,
                                         ResultCallback<Boolean> callback) {
        if (setMessageReceivedStatus(messageId, status)) ok(callback, true);
        else fail(callback, ErrorCode.PARAMETER_ERROR);
    }

    public void setMessageExtra(int messageId, String extra, ResultCallback<Boolean> callback) {
        IMServer.Rec r;
        synchronized (IMServer.LOCK) {
            r = IMServer.find(current, messageId);
            if (r != null) r.extra = extra;
        }
        if (r != null) ok(callback, true);
        else fail(callback, ErrorCode.PARAMETER_ERROR);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        synchronized (IMServer.LOCK) {
            Map<String, IMServer.Conv> store = IMServer.STORES.get(current);
            if (store != null) for (IMServer.Conv c : store.values())
                for (int id : messageIds) c.recs.removeIf(r -> r.id == id);
        }
        ok(callback, true);
    }

    /** Deletes every message of the conversation and its unread count. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (IMServer.LOCK) {
            IMServer.Conv c = IMServer.conv(current, targetId, false);
            if (c != null) {
                c.recs.clear();
                c.unread = 0;
            }
        }
        ok(callback, true);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        synchronized (IMServer.LOCK) {
            Map<String, IMServer.Conv> store = IMServer.STORES.get(current);
            if (store != null) store.remove(targetId);
        }
        ok(callback, true);
    }

    /** The sender's copy as SENDING with a new id (id 0 and FAILED when no user is connected). The caller's
     *  message object is left as it is; the callbacks get this new one. */
    private static Message attach(Message in) {
        String me = current;
        MessageContent content = in.getContent();
        String name = tag(content.getClass()).value();
        byte[] data = content.encode();
        Message m = Message.obtain(in.getTargetId(), Conversation.ConversationType.PRIVATE, content);
        m.setObjectName(name);
        m.setSenderUserId(me);
        m.setSentTime(System.currentTimeMillis());
        m.setExtra(in.getExtra());
        if (me == null) {
            m.setSentStatus(Message.SentStatus.FAILED);
            return m;
        }
        synchronized (IMServer.LOCK) {
            IMServer.Rec r = IMServer.store(me, in.getTargetId(), true, me, name, data, m.getSentTime(), 0);
            r.sent = Message.SentStatus.SENDING;
            r.extra = in.getExtra();
            m.setMessageId(r.id);
        }
        return m;
    }

    /** Marks the sender's copy SENT and hands the RECEIVE copy to the target user. */
    private static void complete(Message m) {
        IMServer.Rec in;
        synchronized (IMServer.LOCK) {
            IMServer.Rec out = IMServer.find(m.getSenderUserId(), m.getMessageId());
            if (out != null) out.sent = Message.SentStatus.SENT;
            in = IMServer.store(m.getTargetId(), m.getSenderUserId(), false, m.getSenderUserId(), m.getObjectName(),
                    m.getContent().encode(), m.getSentTime(), 0);
        }
        m.setSentStatus(Message.SentStatus.SENT);
        deliver(m.getTargetId(), in);
    }

    static void deliver(String userId, IMServer.Rec r) {
        final OnReceiveMessageListener l = receiveListener;
        if (l == null || !userId.equals(current)) return;
        final Message m;
        synchronized (IMServer.LOCK) {
            m = toMessage(r);
        }
        // left is always 0 here because each message is delivered on its own, where the RongCloud
        // client passes how many messages of the current batch remain.
        if (m != null) post(() -> l.onReceived(m, 0));
    }

    static int flagOf(String objectName) {
        Class<? extends MessageContent> type;
        synchronized (TYPES) {
            type = TYPES.get(objectName);
        }
        return type == null ? MessageTag.ISCOUNTED : tag(type).flag();
    }

    /** A new Message for a stored one, or null when its content type is not registered. */
    private static Message toMessage(IMServer.Rec r) {
        Class<? extends MessageContent> type;
        synchronized (TYPES) {
            type = TYPES.get(r.objectName);
        }
        if (type == null) return null;
        Message m = new Message();
        try {
            m.setContent(type.getConstructor(byte[].class).newInstance((Object) r.data));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type + " needs a public (byte[]) constructor", e);
        }
        m.setConversationType(Conversation.ConversationType.PRIVATE);
        m.setTargetId(r.target);
        m.setMessageId(r.id);
        m.setMessageDirection(r.send ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSenderUserId(r.sender);
        m.setReceivedStatus(new Message.ReceivedStatus(r.flag));
        m.setSentStatus(r.sent);
        m.setSentTime(r.time);
        m.setReceivedTime(r.time);
        m.setObjectName(r.objectName);
        m.setExtra(r.extra);
        return m;
    }

    private static MessageTag tag(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException(type + " has no @MessageTag");
        return tag;
    }

    private static void status(ConnectionStatusListener.ConnectionStatus s) {
        ConnectionStatusListener l = statusListener;
        if (l != null) l.onChanged(s);
    }

    private static <T> void ok(final ResultCallback<T> callback, final T value) {
        if (callback != null) post(() -> callback.onSuccess(value));
    }

    private static void fail(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback != null) post(() -> callback.onError(code));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
