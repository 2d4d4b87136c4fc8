/* Stand-in written for this app, replacing RongCloud IM's Conversation: one entry of the conversation list
   (the target, its unread count and its latest message), and the conversation types. */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType { PRIVATE }

    private final ConversationType conversationType;
    private final String targetId;
    private final int unreadMessageCount;
    private final Message latest;

    public Conversation(ConversationType type, String targetId, int unreadMessageCount, Message latest) {
        this.conversationType = type;
        this.targetId = targetId;
        this.unreadMessageCount = unreadMessageCount;
        this.latest = latest;
    }

    public ConversationType getConversationType() { return conversationType; }

    public String getTargetId() { return targetId; }

    public int getUnreadMessageCount() { return unreadMessageCount; }

    public MessageContent getLatestMessage() { return latest == null ? null : latest.getContent(); }

    public int getLatestMessageId() { return latest == null ? 0 : latest.getMessageId(); }

    public String getSenderUserId() { return latest == null ? null : latest.getSenderUserId(); }

    public String getObjectName() { return latest == null ? null : latest.getObjectName(); }

    public long getSentTime() { return latest == null ? 0 : latest.getSentTime(); }
}
