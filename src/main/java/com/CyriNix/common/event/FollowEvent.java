package com.CyriNix.common.event;

/**
 * 关注状态变化
 */
public class FollowEvent {
}
