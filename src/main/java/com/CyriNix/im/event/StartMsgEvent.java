package com.CyriNix.im.event;

/**
 * 收到新的点赞消息
 */
public class StartMsgEvent {
}
