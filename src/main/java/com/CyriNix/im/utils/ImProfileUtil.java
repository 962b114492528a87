/*
 * Pushes the current user's nickname and avatar from a UserBean into the Tencent IM SDK's own
 * profile. The call is asynchronous: a success does nothing, and a failure is only logged with its
 * code and description.
 */
package com.CyriNix.im.utils;

import com.CyriNix.common.bean.UserBean;
import com.CyriNix.common.utils.L;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

/**
 * IM 资料
 */
public class ImProfileUtil {

    /**
     * 把自己的昵称、头像同步到 IM
     */
    public static void syncSelfInfo(UserBean u) {
        // A null user returns at once, before any SDK call is made.
        if (u == null) {
            return;
        }
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(u.getUserNiceName());
        info.setFaceUrl(u.getAvatar());
        V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                L.e("IM 资料同步失败 " + code + " " + desc);
            }
        });
    }
}
