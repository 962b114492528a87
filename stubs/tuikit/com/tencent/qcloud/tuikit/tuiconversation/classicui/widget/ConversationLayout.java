/*
 * Stand-in for Tencent TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served:
 * a small working conversation list on the imsdk stand-in, with the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

/** The conversation list with its presenter. */
public class ConversationLayout extends FrameLayout {

    private final ConversationListLayout listLayout;
    private ConversationPresenter presenter;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listLayout = new ConversationListLayout(context);
        addView(listLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPresenter(ConversationPresenter presenter) {
        if (this.presenter != null && this.presenter != presenter) {
            this.presenter.destroy();
        }
        this.presenter = presenter;
    }

    /** A new adapter fed by the presenter, and the first load. */
    public void initDefault() {
        ConversationListAdapter adapter = new ConversationListAdapter();
        ConversationListAdapter old = listLayout.getAdapter();
        if (old != null) {
            adapter.setOnConversationAdapterListener(old.getOnConversationAdapterListener());
        }
        listLayout.setAdapter(adapter);
        presenter.setAdapter(adapter);
        presenter.loadConversation();
    }

    public ConversationListLayout getConversationList() {
        return listLayout;
    }

    public void setConversationTop(ConversationInfo info, IUIKitCallback<Void> callback) {
        presenter.setConversationTop(info, callback);
    }

    public void deleteConversation(ConversationInfo info) {
        presenter.deleteConversation(info);
    }

    public void clearUnreadStatusOfFoldItem() {
        presenter.clearUnreadStatusOfFoldItem();
    }
}
