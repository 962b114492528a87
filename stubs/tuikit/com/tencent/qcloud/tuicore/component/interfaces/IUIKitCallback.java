/*
 * Stand-in for Tencent TUIKit's TUICore (com.tencent.qcloud.tuicore), not served: the members the app calls.
 */
package com.tencent.qcloud.tuicore.component.interfaces;

public abstract class IUIKitCallback<T> {

    public void onSuccess(T data) {
    }

    public void onError(String module, int errCode, String errMsg) {
    }
}
