package com.CyriNix.im.event;

/**
 * 收到新的私信消息
 */
public class ImUserMsgEvent {
}
