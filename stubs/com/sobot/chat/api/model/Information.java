// Stand-in for a customer-service chat SDK (outside code; see README): who starts the chat.
package com.sobot.chat.api.model;

public class Information {
    private String uid;
    private String appkey;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
