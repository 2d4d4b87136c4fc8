/*
 * Same shape as NotificationMessage under its own tag. obtain builds an outgoing whisper, encode
 * writes the text as UTF-8 JSON under "content", and the byte[] constructor reads it back from
 * received bytes. writeToParcel and the Parcel constructor handle the single string in the same
 * order. SeeMoreApplication registers the class with RongIMClient; ISCOUNTED makes it stored and
 * counted as unread.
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
 * 私语消息：私语开通后由服务端发送，按文字消息显示
 */
@MessageTag(value = "CUS:WhisperMsg", flag = MessageTag.ISCOUNTED)
public class WhisperMessage extends MessageContent {

    private String content;

    public WhisperMessage() {
    }

    /**
     * Builds the message from the UTF-8 JSON that encode() produces; an absent key keeps the default.
     */
    public WhisperMessage(byte[] data) {
        try {
            JSONObject object = new JSONObject(new String(data, "UTF-8"));
            if (object.has("content")) {
                // Any decode failure is printed and swallowed, leaving content null.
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
            // When content is null, put removes the key instead of storing it, so the payload
            // becomes {}.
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
        // Kept in step with the Parcel constructor, which reads this one string back.
        ParcelUtils.writeToParcel(dest, content);
    }

    public WhisperMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<WhisperMessage> CREATOR = new Creator<WhisperMessage>() {

        @Override
        public WhisperMessage createFromParcel(Parcel source) {
            return new WhisperMessage(source);
        }

        @Override
        public WhisperMessage[] newArray(int size) {
            return new WhisperMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public static WhisperMessage obtain(String content) {
        WhisperMessage msg = new WhisperMessage();
        msg.content = content;
        return msg;
    }

}
