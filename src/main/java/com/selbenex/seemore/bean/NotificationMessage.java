/*
 * Moves one line of text through RongIM. obtain builds the message to send, encode writes
 * {"content": ...} as UTF-8, and the byte[] constructor decodes received bytes. The Parcel
 * constructor reads back what writeToParcel wrote. The tag must be the same on both ends and is
 * registered in SeeMoreApplication; ISCOUNTED makes the message stored and counted as unread.
 */
package com.selbenex.seemore.bean;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息：会话中居中显示的提示文字
 */
@MessageTag(value = "CUS:NotifyMsg", flag = MessageTag.ISCOUNTED)
public class NotificationMessage extends MessageContent {

    private String content;

    public NotificationMessage() {
    }

    /**
     * Builds the message from the UTF-8 JSON that encode() produces; an absent key keeps the default.
     */
    public NotificationMessage(byte[] data) {
        try {
            JSONObject object = new JSONObject(new String(data, "UTF-8"));
            if (object.has("content")) {
                // Bad JSON is caught and printed, so a failed decode leaves content null rather
                // than throwing.
                this.content = object.optString("content");
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when content is null, so encode yields {} and
            // the decoder then leaves content null.
            object.put("content", content);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return object.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }

    public NotificationMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {

        @Override
        public NotificationMessage createFromParcel(Parcel source) {
            return new NotificationMessage(source);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public static NotificationMessage obtain(String content) {
        NotificationMessage msg = new NotificationMessage();
        msg.content = content;
        return msg;
    }

}
