/*
 * Opens activities in other modules by class name from the application context, so callers need no
 * compile-time reference to them. Each forwardXxx method just passes one of the path constants to
 * forward.
 */
package com.CyriNix.common.utils;

import android.content.Intent;

import com.CyriNix.common.CommonAppContext;

/**
 * 跨模块页面跳转（按类名）
 */
public class RouteUtil {

    public static final String PATH_MY_COIN = "com.CyriNix.main.activity.MyCoinActivity";
    public static final String PATH_FOLLOW = "com.CyriNix.im.activity.FollowMsgActivity";
    public static final String PATH_COMMEND = "com.CyriNix.im.activity.CommendMsgActivity";
    public static final String PATH_PRAISE = "com.CyriNix.im.activity.PraiseMsgActivity";

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the page is started from the application context
     * rather than from an activity.
     */
    private static void forward(String className) {
        Intent intent = new Intent();
        intent.setClassName(CommonAppContext.getInstance(), className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonAppContext.getInstance().startActivity(intent);
    }

    /**
     * 我的钻石
     */
    public static void forwardMyCoin() {
        forward(PATH_MY_COIN);
    }

    /**
     * 关注消息
     */
    public static void forwardFollow() {
        forward(PATH_FOLLOW);
    }

    /**
     * 评论消息
     */
    public static void forwardCommend() {
        forward(PATH_COMMEND);
    }

    /**
     * 点赞消息
     */
    public static void forwardPraise() {
        forward(PATH_PRAISE);
    }
}
