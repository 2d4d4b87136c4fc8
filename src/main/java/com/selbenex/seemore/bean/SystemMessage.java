/*
 * Carries a custom tip message for the chat library and moves six fields between three forms:
 * UTF-8 JSON bytes through encode and the byte-array constructor, a Parcel through writeToParcel
 * and the Parcel constructor, and plain getters and setters. The JSON decoder sets only the keys
 * it finds, so absent keys leave a field at null or 0. The Parcel writer and reader have to keep
 * the same field order, because a Parcel stores values without names.
 */
package com.selbenex.seemore.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name the messaging library associates with this content class.
 */
@MessageTag("CUS:TipMsg")
public class SystemMessage extends MessageContent {

    private String content;// 提示内容
    private String tipType;// 提示用途
    private long sender;// 发送人id
    /**
     * Held as an object, so it can be null; encode then leaves the status key out.
     */
    private Boo status;// 按钮状态，true为可点
    private String extra;// 暂留，功能待定
    private long souvenirPlanId; // 礼物 Id

    /**
     * Leaves every field null or 0; obtain builds on this constructor.
     */
    public SystemMessage() {
    }

    public SystemMessage(byte[] data) {
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
        try {
            // Malformed text throws here before any field is set, so after the logged
            // JSONException every field keeps its default.
            JSONObject object = new JSONObject(text);

            // Each has() guard keeps a missing key from overwriting the default, e.g.
            // {"content":"hi","sender":5} gives content "hi", sender 5, tipType null, status null.
            if (object.has("content")) {
                this.content = object.optString("content");
            }

            if (object.has("tipType")) {
                this.tipType = object.optString("tipType");
            }

            if (object.has("sender")) {
                this.sender = object.optLong("sender");
            }

            if (object.has("status")) {
                // optBoolean yields false for a value that is neither a boolean nor the text true
                // or false.
                this.status = new Boo(object.optBoolean("status"));
            }

            if (object.has("extra")) {
                this.extra = object.optString("extra");
            }

            if (object.has("souvenirPlanId")) {
                this.souvenirPlanId = object.optLong("souvenirPlanId");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {

            // JSONObject.put with a null value drops the key, so null strings are left out and the
            // decoder's has() checks leave them null again.
            object.put("content", content);
            object.put("tipType", tipType);
            // The two long fields are always written, as 0 when unset, which decodes back to 0.
            object.put("sender", sender);
            // The null check keeps booleanValue from being called on a missing status, and a round
            // trip keeps status null.
            if (status != null) object.put("status", status.booleanValue());
            object.put("extra", extra);
            object.put("souvenirPlanId", souvenirPlanId);

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return object.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding fails.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: content, tipType, sender, status, extra, souvenirPlanId; the Parcel
        // constructor reads in exactly this order.
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, tipType);
        ParcelUtils.writeToParcel(dest, sender);
        ParcelUtils.writeToParcel(dest, status);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, souvenirPlanId);
    }

    /**
     * Reading out of step with writeToParcel would assign each value to the wrong field, e.g. a
     * string read where a long was written.
     */
    public SystemMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
        this.tipType = ParcelUtils.readFromParcel(in);
        this.sender = ParcelUtils.readLongFromParcel(in);
        this.status = ParcelUtils.readFromParcel(in, Boo.class);
        this.extra = ParcelUtils.readFromParcel(in);
        this.souvenirPlanId = ParcelUtils.readLongFromParcel(in);
    }

    /**
     * Parcelable needs this public static CREATOR so the platform can rebuild instances; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {

        @Override
        public SystemMessage createFromParcel(Parcel source) {
            return new SystemMessage(source);
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTipType() {
        return tipType;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public Boo getStatus() {
        return status;
    }

    public void setStatus(Boo status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getSouvenirPlanId() {
        return souvenirPlanId;
    }

    public void setSouvenirPlanId(long souvenirPlanId) {
        this.souvenirPlanId = souvenirPlanId;
    }

    /**
     * Sets only tipType, so status stays null and encode omits it.
     */
    public static SystemMessage obtain(String tipType) {
        SystemMessage msg = new SystemMessage();
        msg.setTipType(tipType);
        return msg;
    }

}
