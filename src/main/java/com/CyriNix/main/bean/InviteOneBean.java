/*
 * Holds an invited user's nickname, avatar and addtime as strings; InviteNewAdapter reads them to
 * fill its rows.
 */
package com.CyriNix.main.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 我邀请的用户
 */
public class InviteOneBean {

    private String userNiceName;
    private String avatar;
    private String addtime;

    /**
     * The getter and the setter both carry user_nicename, so fastjson reads and writes that JSON
     * key while Java code uses userNiceName.
     */
    @JSONField(name = "user_nicename")
    public String getUserNiceName() {
        return userNiceName;
    }

    @JSONField(name = "user_nicename")
    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
