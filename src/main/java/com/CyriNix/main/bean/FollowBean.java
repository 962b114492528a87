/*
 * Holds a follow or like message's sender nickname and its addtime as plain strings; the getter
 * names keep the fields' snake_case spelling.
 */
package com.CyriNix.main.bean;

/**
 * 关注 / 点赞消息
 */
public class FollowBean {

    private String user_nickname;
    private String addtime;

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
