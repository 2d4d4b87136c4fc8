/* Stand-in written for this app, replacing RongCloud IM's Message: one stored message of a conversation
   (id, direction, target and sender ids, statuses, times, content). */
package io.rong.imlib.model;

public class Message {
    public enum MessageDirection { SEND, RECEIVE }

    /**
     * Only three statuses exist in this stub, while RongCloud IM's SentStatus also has RECEIVED,
     * READ, DESTROYED and CANCELED.
     */
    public enum SentStatus { SENDING, FAILED, SENT }

    /** Flag bits: 1 = read, 2 = listened. */
    public static class ReceivedStatus {
        private int flag;

        public ReceivedStatus(int flag) { this.flag = flag; }

        public int getFlag() { return flag; }

        public boolean isRead() { return (flag & 1) != 0; }

        public void setRead() { flag |= 1; }

        public boolean isListened() { return (flag & 2) != 0; }

        public void setListened() { flag |= 2; }
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private int messageId;
    private MessageDirection messageDirection = MessageDirection.SEND;
    private String senderUserId;
    private ReceivedStatus receivedStatus = new ReceivedStatus(0);
    private SentStatus sentStatus = SentStatus.SENDING;
    private long receivedTime;
    private long sentTime;
    private String objectName;
    private MessageContent content;
    private String extra;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message m = new Message();
        m.targetId = targetId;
        m.conversationType = type;
        m.content = content;
        return m;
    }

    public Conversation.ConversationType getConversationType() { return conversationType; }
    public void setConversationType(Conversation.ConversationType v) { conversationType = v; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String v) { targetId = v; }
    public int getMessageId() { return messageId; }
    public void setMessageId(int v) { messageId = v; }
    public MessageDirection getMessageDirection() { return messageDirection; }
    public void setMessageDirection(MessageDirection v) { messageDirection = v; }
    public String getSenderUserId() { return senderUserId; }
    public void setSenderUserId(String v) { senderUserId = v; }
    public ReceivedStatus getReceivedStatus() { return receivedStatus; }
    public void setReceivedStatus(ReceivedStatus v) { receivedStatus = v; }
    public SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(SentStatus v) { sentStatus = v; }
    public long getReceivedTime() { return receivedTime; }
    public void setReceivedTime(long v) { receivedTime = v; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long v) { sentTime = v; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String v) { objectName = v; }
    public MessageContent getContent() { return content; }
    public void setContent(MessageContent v) { content = v; }
    public String getExtra() { return extra; }
    public void setExtra(String v) { extra = v; }
}
