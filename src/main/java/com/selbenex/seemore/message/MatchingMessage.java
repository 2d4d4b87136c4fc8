/*
 * Carries a match result through RongIM in three parts: content, senderId, and an Extra2 holding
 * isLast and the two consumer ids. encode nests Extra2 as a JSON object produced by Gson. The
 * byte[] constructor accepts Extra2 back whether it arrives nested or as a string. The Parcel form
 * stores Extra2 as a Gson string after the two texts. extra2 starts as an empty instance, so
 * getExtra2 returns an object even when the payload had none.
 */
package com.selbenex.seemore.message;

import android.os.Parcel;
import android.util.Log;

import com.selbenex.seemore.utils.GsonUtil;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匹配成功消息：双方互相喜欢后由服务端发送。senderId 为对方用户id，extra2 中 consumerA、consumerB
 * 为发出"超级喜欢"的用户id，isLast 为本次匹配的最后一条消息。
 */
@MessageTag(value = "CUS:MatchMsg", flag = MessageTag.ISCOUNTED)
public class MatchingMessage extends MessageContent {

    private String content;
    private String senderId;
    private Extra2 extra2 = new Extra2();

    public MatchingMessage() {
    }

    /**
     * Builds the message from the UTF-8 JSON that encode() produces. extra2 may be a nested object
     * or a string holding one.
     */
    public MatchingMessage(byte[] data) {
        try {
            JSONObject object = new JSONObject(new String(data, "UTF-8"));
            if (object.has("content")) {
                this.content = object.optString("content");
            }
            if (object.has("senderId")) {
                this.senderId = object.optString("senderId");
            }
            if (object.has("extra2")) {
                // optString returns a nested object's JSON text as well as a plain string, so Gson
                // parses either. A null result, as from an empty value, keeps the default Extra2.
                Extra2 extra2 = GsonUtil.INSTANCE.getGson().fromJson(object.optString("extra2"), Extra2.class);
                if (extra2 != null) this.extra2 = extra2;
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            object.put("content", content);
            object.put("senderId", senderId);
            // Put last: if building this object throws, the exception is logged and the payload
            // still carries content and senderId. Example output:
            // {"content":"hi","senderId":"12","extra2":{"isLast":true,"consumerA":5,"consumerB":0}}.
            object.put("extra2", new JSONObject(GsonUtil.INSTANCE.getGson().toJson(extra2, Extra2.class)));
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
        ParcelUtils.writeToParcel(dest, senderId);
        // The Parcel constructor reads these three strings in this order; changing one side needs
        // the other.
        ParcelUtils.writeToParcel(dest, GsonUtil.INSTANCE.getGson().toJson(extra2, Extra2.class));
    }

    public MatchingMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
        this.senderId = ParcelUtils.readFromParcel(in);
        this.extra2 = GsonUtil.INSTANCE.getGson().fromJson(ParcelUtils.readFromParcel(in), Extra2.class);
    }

    public static final Creator<MatchingMessage> CREATOR = new Creator<MatchingMessage>() {

        @Override
        public MatchingMessage createFromParcel(Parcel source) {
            return new MatchingMessage(source);
        }

        @Override
        public MatchingMessage[] newArray(int size) {
            return new MatchingMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getSenderId() {
        return senderId;
    }

    public Extra2 getExtra2() {
        return extra2;
    }

    public static MatchingMessage obtain(String content, String senderId, boolean isLast, long consumerA, long consumerB) {
        MatchingMessage msg = new MatchingMessage();
        msg.content = content;
        msg.senderId = senderId;
        // obtain can set Extra2's private fields directly because the nested class belongs to this
        // one.
        msg.extra2.isLast = isLast;
        msg.extra2.consumerA = consumerA;
        msg.extra2.consumerB = consumerB;
        return msg;
    }

    /**
     * Gson reads and writes these fields by name, so the JSON keys are isLast, consumerA and
     * consumerB; outside code only reads them.
     */
    public static class Extra2 {
        private boolean isLast;
        private long consumerA;
        private long consumerB;

        public boolean isLast() {
            return isLast;
        }

        public long getConsumerA() {
            return consumerA;
        }

        public long getConsumerB() {
            return consumerB;
        }
    }
}
