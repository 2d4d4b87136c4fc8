/*
 * Message content for the io.rong IM library, tagged "app:answer" and persisted, carrying one
 * QuestionEntity and an int type that defaults to 1. encode and the byte[] constructor form a
 * pair: Gson turns the question into JSON text, that text is stored as a string field of an outer
 * JSONObject next to "type", and decoding reverses these steps. writeToParcel and the Parcel
 * constructor do the same through ParcelUtils, question JSON first and type second, and both sides
 * must keep that order. obtain builds an instance from an entity or from its JSON text.
 */
package com.selbenex.seemore.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.selbenex.seemore.utils.GsonUtil;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:answer", flag = MessageTag.ISPERSISTED)
public class AnswerMessage extends MessageContent {
    private QuestionEntity question;
    private int type = 1;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The question goes in as a JSON string value, not a nested object, e.g.
            // {"question":"{...}","type":1}. Any reader must therefore parse it a second time, as
            // the byte[] constructor does.
            jsonObj.put("question", GsonUtil.INSTANCE.getGson().toJson(question, QuestionEntity.class));
            jsonObj.put("type", type);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AnswerMessage obtain(QuestionEntity question) {
        AnswerMessage answerMessage = new AnswerMessage();
        answerMessage.setQuestion(question);
        return answerMessage;
    }

    public static AnswerMessage obtain(String questionStr) {
        AnswerMessage answerMessage = new AnswerMessage();
        answerMessage.setQuestion(GsonUtil.INSTANCE.getGson().fromJson(questionStr, QuestionEntity.class));
        return answerMessage;
    }

    public AnswerMessage() {
    }

    public AnswerMessage(Parcel in) {
        question = GsonUtil.INSTANCE.getGson().fromJson(ParcelUtils.readFromParcel(in), QuestionEntity.class);
        type = ParcelUtils.readIntFromParcel(in);
    }

    public AnswerMessage(byte[] bytes) {
        String text;
        try {
            text = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = null;
            e.printStackTrace();
        }

        JSONObject jsonObj;
        try {
            // If the text is not valid JSON, the exception is caught and both fields keep their
            // defaults: question null and type 1.
            jsonObj = new JSONObject(text);
            if (jsonObj.has("question")) {
                question = GsonUtil.INSTANCE.getGson().fromJson(jsonObj.optString("question"), QuestionEntity.class);
            }
            // A missing "type" key leaves the default 1 in place, just as a missing "question" key
            // leaves question null.
            if (jsonObj.has("type")) {
                type = jsonObj.optInt("type");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public QuestionEntity getQuestion() {
        return question;
    }

    public void setQuestion(QuestionEntity question) {
        this.question = question;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeToParcel(out, GsonUtil.INSTANCE.getGson().toJson(question, QuestionEntity.class));
        ParcelUtils.writeToParcel(out, type);
    }
    public static final Parcelable.Creator<AnswerMessage> CREATOR = new Parcelable.Creator<AnswerMessage>() {
        @Override
        public AnswerMessage createFromParcel(Parcel source) {
            return new AnswerMessage(source);
        }

        @Override
        public AnswerMessage[] newArray(int size) {
            return new AnswerMessage[size];
        }
    };
}
