package com.CyriNix.im.event;

/**
 * 收到新的评论消息
 */
public class CommendMsgEvent {
}
