package com.CyriNix.im.event;

/**
 * 收到新的关注消息
 */
public class FollowMsgEvent {
}
