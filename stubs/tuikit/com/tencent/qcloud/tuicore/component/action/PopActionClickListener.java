/*
 * Stand-in for Tencent TUIKit's TUICore (com.tencent.qcloud.tuicore), not served: the members the app calls.
 */
package com.tencent.qcloud.tuicore.component.action;

public interface PopActionClickListener {

    void onActionClick(int index, Object data);
}
