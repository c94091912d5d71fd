/*
 * Data holder for one play record with a type, an id and a token; each is a public field and also
 * has a plain getter and setter.
 */
package com.galtetec.googleplaysdk.bean;

public class GooglePlayBean {
    public String playType;
    public String playId;
    public String playToken;

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public String getPlayToken() {
        return playToken;
    }

    public void setPlayToken(String playToken) {
        this.playToken = playToken;
    }
}
