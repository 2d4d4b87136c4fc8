/*
 * Plain holder for a notice string and a noticeShow flag, each read and set on its own with no
 * checks.
 */
package com.selbenex.seemore.bean;

public class NoticeEntity {
    private boolean noticeShow;
    private String notice;

    public boolean isNoticeShow() {
        return noticeShow;
    }

    public void setNoticeShow(boolean noticeShow) {
        this.noticeShow = noticeShow;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
