package com.CyriNix.main.http;

import com.CyriNix.common.http.CommonHttpUtil;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.http.HttpClient;
import com.CyriNix.common.bean.UserBean;
import com.CyriNix.common.interfaces.CommonCallback;
import com.CyriNix.common.utils.SpUtil;
import com.alibaba.fastjson.JSON;

/**
 * 主模块接口
 */
public class MainHttpUtil {

    public static void cancel(String tag) {
        CommonHttpUtil.cancel(tag);
    }

    //---- vip ----

    //---- invite ----

    //---- task ----

    /**
     * 任务列表：info[0].list 为任务分类，每一类是任务数组
     */
    public static void getTaskFansList(HttpCallback callback) {
        HttpClient.get("Task.getTaskList" + CommonHttpUtil.userParams(), "getTaskFansList", callback);
    }

    /**
     * 签到信息
     */
    public static void requestBonus(HttpCallback callback) {
        HttpClient.get("User.Bonus" + CommonHttpUtil.userParams(), "requestBonus", callback);
    }

    /**
     * 领取今天的签到奖励
     */
    public static void getBonus(HttpCallback callback) {
        HttpClient.get("User.getBonus" + CommonHttpUtil.userParams(), "getBonus", callback);
    }

    /**
     * 领取邀请好友任务的奖励
     */
    public static void getBindReward(HttpCallback callback) {
        HttpClient.get("Task.getBindReward" + CommonHttpUtil.userParams(), "getBindReward", callback);
    }

    /**
     * 刷新个人信息并存下，回调 [0] 为 UserBean
     */
    public static void getBaseInfo(final CommonCallback<Object[]> callback) {
        HttpClient.get("User.getBaseInfo" + CommonHttpUtil.userParams(), "getBaseInfo", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    SpUtil.getInstance().setStringValue("userInfo", info[0]);
                    callback.callback(new Object[]{JSON.parseObject(info[0], UserBean.class)});
                }
            }
        });
    }
}
