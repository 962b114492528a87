/*
 * Receives the total unread message count as a decimal string.
 */
package com.CyriNix.im.interfaces;

/**
 * 全部未读消息数
 */
public interface AllUnReadMsgCountCallback {

    void onCallback(String count);
}
