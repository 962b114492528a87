/*
 * Keeps login state and server switches. Uid, token and the userInfo JSON are looked up through
 * SpUtil on each call. The config passed to setConfig lives only in memory on the singleton. HOST
 * is computed once when the class is first loaded, so a host preference written later is not seen
 * while the class stays loaded. Voice and video calls count as enabled until a config arrives.
 */
package com.CyriNix.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.CyriNix.common.bean.UserBean;
import com.CyriNix.common.utils.SpUtil;

/**
 * 登录用户与 App 配置
 */
public class CommonAppConfig {

    //服务器地址：设置项 host（偏好里有则用它，否则取字符串资源的默认值）
    public static final String HOST = getHost();

    private static CommonAppConfig sInstance;

    private JSONObject mConfig;

    private CommonAppConfig() {
    }

    public static CommonAppConfig getInstance() {
        if (sInstance == null) {
            synchronized (CommonAppConfig.class) {
                if (sInstance == null) {
                    sInstance = new CommonAppConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * The resource fallback needs CommonAppContext.onCreate to have run before this class is first
     * used, because it reads the Application instance.
     */
    private static String getHost() {
        String host = SpUtil.getInstance().getStringValue("host");
        if (TextUtils.isEmpty(host)) {
            host = CommonAppContext.getInstance().getString(R.string.host);
        }
        return host;
    }

    public String getUid() {
        return SpUtil.getInstance().getStringValue("uid");
    }

    public String getToken() {
        return SpUtil.getInstance().getStringValue("token");
    }

    /**
     * 登录（或刷新个人信息）时存下的 userInfo
     */
    public UserBean getUserBean() {
        String userInfo = SpUtil.getInstance().getStringValue("userInfo");
        // Each call parses the stored JSON again and returns a new UserBean, so edits to it do not
        // reach the preference. An unset or empty value gives null.
        return TextUtils.isEmpty(userInfo) ? null : JSON.parseObject(userInfo, UserBean.class);
    }

    /**
     * 是否还需绑定手机号（登录用户没有手机号）
     */
    public boolean getMobile() {
        // Also returns true, meaning a phone is still needed, when no user is stored at all.
        UserBean u = getUserBean();
        return u == null || TextUtils.isEmpty(u.getMobile());
    }

    /**
     * 保存服务器下发的 App 配置（Home.getConfig 的 info[0]）
     */
    public void setConfig(JSONObject config) {
        mConfig = config;
    }

    public boolean isVoiceCallEnabled() {
        // Only the exact string "0" disables the feature. A missing key reads as null and a config
        // not yet set counts as enabled. For example, voice_switch "1" gives true and "0" gives
        // false.
        return mConfig == null || !"0".equals(mConfig.getString("voice_switch"));
    }

    public boolean isVideoCallEnabled() {
        return mConfig == null || !"0".equals(mConfig.getString("video_switch"));
    }
}
