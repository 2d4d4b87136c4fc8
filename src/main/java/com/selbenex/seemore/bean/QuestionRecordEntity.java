/*
 * Pairs an int score with one page of QuestionRecord items through BasePageEntity. Each nested
 * QuestionRecord links one QuestionEntity, a further list of QuestionEntity values in
 * prepQuestions, a color int and a consumer id. All members are plain getters and setters.
 */
package com.selbenex.seemore.bean;

import java.util.ArrayList;

public class QuestionRecordEntity {
    private int score;
    /**
     * Paging details such as item lists belong to BasePageEntity; this class only types it to
     * QuestionRecord.
     */
    private BasePageEntity<QuestionRecord> pageResponse;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public BasePageEntity<QuestionRecord> getPageResponse() {
        return pageResponse;
    }

    public void setPageResponse(BasePageEntity<QuestionRecord> pageResponse) {
        this.pageResponse = pageResponse;
    }

    public static class QuestionRecord {
        private long id;
        /**
         * A boxed Long rather than long, so it can be null, unlike the primitive id, which
         * defaults to 0. Callers that unbox it must check for null first.
         */
        private Long answerId;
        private QuestionEntity questions;
        /**
         * Stays null until set; the getter returns the stored list itself.
         */
        private ArrayList<QuestionEntity> prepQuestions;
        private int color;
        private long consumerId;

        public long getConsumerId() {
            return consumerId;
        }

        public void setConsumerId(long consumerId) {
            this.consumerId = consumerId;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public QuestionEntity getQuestions() {
            return questions;
        }

        public void setQuestions(QuestionEntity questions) {
            this.questions = questions;
        }

        public Long getAnswerId() {
            return answerId;
        }

        public void setAnswerId(Long answerId) {
            this.answerId = answerId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public ArrayList<QuestionEntity> getPrepQuestions() {
            return prepQuestions;
        }

        public void setPrepQuestions(ArrayList<QuestionEntity> prepQuestions) {
            this.prepQuestions = prepQuestions;
        }
    }
}
