/*
 * An empty signal message. Every constructor ignores its input, writeToParcel writes nothing, and
 * encode always sends {}, so a received one carries only the fact that it arrived.
 */
package com.selbenex.seemore.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

/**
 * 问答游戏更新通知：由服务端在选题或答题后发送，不显示在会话中、不存储（NONE），不携带字段。
 */
@MessageTag(value = "CUS:QuestionMsg", flag = MessageTag.NONE)
public class QuestionMessage extends MessageContent {

    public QuestionMessage() {
    }

    public QuestionMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        try {
            // The same two bytes on every call; the byte[] constructor does not read them.
            return "{}".getBytes("UTF-8");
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
    }

    /**
     * Reads nothing, matching writeToParcel, so a Parcel round trip yields an equivalent empty
     * message.
     */
    public QuestionMessage(Parcel in) {
    }

    public static final Creator<QuestionMessage> CREATOR = new Creator<QuestionMessage>() {

        @Override
        public QuestionMessage createFromParcel(Parcel source) {
            return new QuestionMessage(source);
        }

        @Override
        public QuestionMessage[] newArray(int size) {
            return new QuestionMessage[size];
        }
    };

    public static QuestionMessage obtain() {
        return new QuestionMessage();
    }
}
