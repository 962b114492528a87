/*
 * Result hooks for a share: MobShareUtil calls either onSuccess or onError, then onFinish.
 */
package com.CyriNix.common.mob;

/**
 * 分享结果回调
 */
public interface MobCallback {

    void onSuccess(Object data);

    void onError();

    void onCancel();

    void onFinish();
}
