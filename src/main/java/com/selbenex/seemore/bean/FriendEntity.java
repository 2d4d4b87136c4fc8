/*
 * Parcelable data holder for a friend entry, copied field by field to and from a Parcel, with a
 * derived key string of the form friendId_id. The setters for friendId and id, updateKey and
 * setKey all rebuild key, so after any of them it reads e.g. "12_34" for friendId 12 and id 34.
 * setLastMessage also stamps lastTime. Several small helpers turn the whisper code and ids into
 * yes/no answers.
 */
package com.selbenex.seemore.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FriendEntity implements Parcelable {

    private long createDate;
    private int decode;
    private long decodeConsumerId;
    private String defaultNickName;
    private String defaultPhoto;
    private long friendId;
    private long id;
    private String nickName;
    private String whisperOrderId;
    private String photo;
    private boolean question;
    private long questionId;
    private String status;
    private String type;
    private int whisper;
    private long whisperConsumerId;
    private long siteId;
    private long gatheringId;
    private String lastMessage;
    private long lastTime;
    private boolean unread;
    private long userId;
    /**
     * Derived identifier "friendId_id", kept current by the friendId and id setters, updateKey and
     * setKey rather than assigned freely.
     */
    private String key;
    private String consumerStatus;
    private boolean isSuper;

    public FriendEntity() {
        // friendId and id are still 0 here, so a new instance starts with key "0_0" until one of
        // them is set.
        key = friendId + "_" + id;
    }

    protected FriendEntity(Parcel in) {
        // This key is computed from the default zeros and is replaced further down by the key
        // string stored in the Parcel.
        key = friendId + "_" + id;
        createDate = in.readLong();
        decode = in.readInt();
        decodeConsumerId = in.readLong();
        defaultNickName = in.readString();
        defaultPhoto = in.readString();
        friendId = in.readLong();
        // userId is read between friendId and id. The read order here must match writeToParcel
        // exactly: a Parcel has no field names, so any shift corrupts every later value.
        userId = in.readLong();
        id = in.readLong();
        nickName = in.readString();
        whisperOrderId = in.readString();
        photo = in.readString();
        // Booleans travel as a single byte, and any nonzero value is read back as true.
        question = in.readByte() != 0;
        questionId = in.readLong();
        status = in.readString();
        type = in.readString();
        whisper = in.readInt();
        whisperConsumerId = in.readLong();
        siteId = in.readLong();
        gatheringId = in.readLong();
        lastMessage = in.readString();
        lastTime = in.readLong();
        unread = in.readByte() != 0;
        key = in.readString();
        consumerStatus = in.readString();
        isSuper = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order mirrors the Parcel constructor field for field. A new field must be added at
        // the same position on both sides.
        dest.writeLong(createDate);
        dest.writeInt(decode);
        dest.writeLong(decodeConsumerId);
        dest.writeString(defaultNickName);
        dest.writeString(defaultPhoto);
        dest.writeLong(friendId);
        dest.writeLong(userId);
        dest.writeLong(id);
        dest.writeString(nickName);
        dest.writeString(whisperOrderId);
        dest.writeString(photo);
        dest.writeByte((byte) (question ? 1 : 0));
        dest.writeLong(questionId);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeInt(whisper);
        dest.writeLong(whisperConsumerId);
        dest.writeLong(siteId);
        dest.writeLong(gatheringId);
        dest.writeString(lastMessage);
        dest.writeLong(lastTime);
        dest.writeByte((byte) (unread ? 1 : 0));
        dest.writeString(key);
        dest.writeString(consumerStatus);
        dest.writeByte((byte) (isSuper ? 1 : 0));
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getDecode() {
        return decode;
    }

    public void setDecode(int decode) {
        this.decode = decode;
    }

    public long getDecodeConsumerId() {
        return decodeConsumerId;
    }

    public void setDecodeConsumerId(long decodeConsumerId) {
        this.decodeConsumerId = decodeConsumerId;
    }

    public String getDefaultNickName() {
        return defaultNickName;
    }

    public void setDefaultNickName(String defaultNickName) {
        this.defaultNickName = defaultNickName;
    }

    public String getDefaultPhoto() {
        return defaultPhoto;
    }

    public void setDefaultPhoto(String defaultPhoto) {
        this.defaultPhoto = defaultPhoto;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
        // key is recomputed here so it always reflects the current friendId and id pair.
        key = friendId + "_" + id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        // As in setFriendId, key is rebuilt so it follows the new id.
        key = friendId + "_" + id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getWhisperOrderId() {
        return whisperOrderId;
    }

    public void setWhisperOrderId(String whisperOrderId) {
        this.whisperOrderId = whisperOrderId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isQuestion() {
        return question;
    }

    public void setQuestion(boolean question) {
        this.question = question;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWhisper() {
        return whisper;
    }

    public void setWhisper(int whisper) {
        this.whisper = whisper;
    }

    public long getWhisperConsumerId() {
        return whisperConsumerId;
    }

    public void setWhisperConsumerId(long whisperConsumerId) {
        this.whisperConsumerId = whisperConsumerId;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public long getGatheringId() {
        return gatheringId;
    }

    public void setGatheringId(long gatheringId) {
        this.gatheringId = gatheringId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
        // An empty or null message resets lastTime to 0; any other text sets it to the current
        // wall-clock time in milliseconds.
        lastTime = TextUtils.isEmpty(lastMessage) ? 0 : System.currentTimeMillis();
    }

    public boolean waitWhisper() {
        // True when whisperConsumerId holds the same value as friendId, e.g. both 12.
        return whisperConsumerId == friendId;
    }

    public String getFriendIdStr() {
        return String.valueOf(friendId);
    }

    public boolean noWhisper() {
        // whisper is an int code checked by three helpers: 0 or -1 count for noWhisper, 1 for
        // hasWhisper and 2 for whisperSuccess. Any other value makes all three false.
        return whisper == 0 || whisper == -1;
    }

    public boolean hasWhisper() {
        return whisper == 1;
    }

    public boolean whisperSuccess() {
        return whisper == 2;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = friendId + "_" + id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void updateKey(long userId) {
        // Stores userId and rebuilds key from friendId and id; userId itself does not appear in
        // the key.
        this.userId = userId;
        key = friendId + "_" + id;
    }

    public String getConsumerStatus() {
        return consumerStatus;
    }

    public void setConsumerStatus(String consumerStatus) {
        this.consumerStatus = consumerStatus;
    }

    public boolean isSuper() {
        return isSuper;
    }

    public void setSuper(boolean aSuper) {
        isSuper = aSuper;
    }

    public static final Creator<FriendEntity> CREATOR = new Creator<FriendEntity>() {
        @Override
        public FriendEntity createFromParcel(Parcel in) {
            return new FriendEntity(in);
        }

        @Override
        public FriendEntity[] newArray(int size) {
            return new FriendEntity[size];
        }
    };
}
