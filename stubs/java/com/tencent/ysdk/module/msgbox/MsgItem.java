/* App-store SDK public API (missing): one message-box message, as the server list or a JSON push gives it. */
package com.tencent.ysdk.module.msgbox;

import java.io.Serializable;

public class MsgItem implements Serializable {
    private String bgPicUrl = "";
    private String h5Url = "";
    private String messageId = "";
    private int messageType;
    private String pushButtonText = "";
    private String pushButtonUrl = "";
    private int showDelaySec;
    private int showFrequency;
    private long endTime;
    private int showType;
    private String text = "";
    private String title = "";
    private String bussinessId = "";

    /** What the message asks for: its text, and 0 for plain text or the button's jump. */
    public static class MsgAction implements Serializable {
        private final String text;
        private final int actionType;

        MsgAction(String text, int actionType) {
            this.text = text;
            this.actionType = actionType;
        }

        public String getText() {
            return text;
        }

        public int getActionType() {
            return actionType;
        }
    }

    public MsgAction getMsgAction() {
        return new MsgAction(text, pushButtonUrl == null || pushButtonUrl.length() == 0 ? 0 : 1);
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getPushButtonText() {
        return pushButtonText;
    }

    public void setPushButtonText(String pushButtonText) {
        this.pushButtonText = pushButtonText;
    }

    public String getPushButtonUrl() {
        return pushButtonUrl;
    }

    public void setPushButtonUrl(String pushButtonUrl) {
        this.pushButtonUrl = pushButtonUrl;
    }

    public void setShowDelaySec(int showDelaySec) {
        this.showDelaySec = showDelaySec;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }
}
