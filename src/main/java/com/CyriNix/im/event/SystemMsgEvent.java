package com.CyriNix.im.event;

/**
 * 收到新的系统消息
 */
public class SystemMsgEvent {
}
