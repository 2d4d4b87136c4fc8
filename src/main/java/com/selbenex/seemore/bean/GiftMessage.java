/*
 * Carries one gift order id through RongIM. obtain builds an outgoing message, encode turns it
 * into UTF-8 JSON such as {"souvenirPlanId":42}, and the byte[] constructor turns received bytes
 * back into a message. The Parcel constructor and CREATOR rebuild it from what writeToParcel
 * wrote. The tag value must be the same on both sides, and SeeMoreApplication registers this class
 * under it; ISCOUNTED makes the message stored and counted as unread.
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
 * 礼物消息：souvenirPlanId 为礼物订单id
 */
@MessageTag(value = "CUS:GiftMsg", flag = MessageTag.ISCOUNTED)
public class GiftMessage extends MessageContent {

    private long souvenirPlanId;

    public GiftMessage() {
    }

    /**
     * Builds the message from the UTF-8 JSON that encode() produces; an absent key keeps the default.
     */
    public GiftMessage(byte[] data) {
        try {
            JSONObject object = new JSONObject(new String(data, "UTF-8"));
            if (object.has("souvenirPlanId")) {
                // optLong gives 0 when the value is not a number; malformed JSON is caught below
                // and also leaves 0.
                this.souvenirPlanId = object.optLong("souvenirPlanId");
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            object.put("souvenirPlanId", souvenirPlanId);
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
        // The Parcel constructor reads this single long back, so the two must change together.
        ParcelUtils.writeToParcel(dest, souvenirPlanId);
    }

    public GiftMessage(Parcel in) {
        this.souvenirPlanId = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<GiftMessage> CREATOR = new Creator<GiftMessage>() {

        @Override
        public GiftMessage createFromParcel(Parcel source) {
            return new GiftMessage(source);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };

    public long getSouvenirPlanId() {
        return souvenirPlanId;
    }

    public static GiftMessage obtain(long souvenirPlanId) {
        GiftMessage msg = new GiftMessage();
        msg.souvenirPlanId = souvenirPlanId;
        return msg;
    }

}
