/*
 * Conversation partner as parsed by fastjson: a UserBean plus thumbnail, unread count and online
 * status.
 */
package com.CyriNix.im.bean;

import com.CyriNix.common.bean.UserBean;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 消息里的用户（会话对方）
 */
public class ImUserBean extends UserBean {

    private String avatarThumb;
    private int unReadCount;
    private int onLineStatus;

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * 在线状态 0离线 1在线 2忙碌
     */
    @JSONField(name = "online_status")
    public int getOnLineStatus() {
        return onLineStatus;
    }

    /**
     * The getter and setter carry the same JSONField name, so online_status maps to this field
     * both when parsing and when serializing.
     */
    @JSONField(name = "online_status")
    public void setOnLineStatus(int onLineStatus) {
        this.onLineStatus = onLineStatus;
    }
}
