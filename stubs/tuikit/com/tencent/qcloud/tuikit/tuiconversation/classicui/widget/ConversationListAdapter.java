/*
 * Stand-in for Tencent TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served:
 * a small working conversation list on the imsdk stand-in, with the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnConversationAdapterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Rows: name, last message, time, unread count and online status; a pinned row is tinted, a long-pressed one marked. */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.Vh> {

    private final List<ConversationInfo> data = new ArrayList<>();
    private OnConversationAdapterListener listener;
    private boolean click;
    private int currentPosition = -1;
    private float topTextSize = 16;

    public void setDataSource(List<ConversationInfo> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onConversationChanged(Collections.unmodifiableList(data));
        }
    }

    public void setOnConversationAdapterListener(OnConversationAdapterListener listener) {
        this.listener = listener;
    }

    OnConversationAdapterListener getOnConversationAdapterListener() {
        return listener;
    }

    /** Whether a row is marked by a long press. */
    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setItemTopTextSize(float size) {
        topTextSize = size;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Vh h, int position) {
        final ConversationInfo info = data.get(position);
        h.title.setText(info.getTitle());
        h.title.setTextSize(topTextSize);
        java.util.HashMap<String, Object> param = new java.util.HashMap<>();
        param.put("v2TIMMessage", info.getLastMessage());
        Object text = TUICore.callService("TUIChatService", "getDisplayString", param);
        h.message.setText(text == null ? "" : android.text.Html.fromHtml(text.toString()).toString());
        h.time.setText(info.getLastMessage() == null ? "" : DateTimeUtil.getTimeFormatText(new Date(info.getLastMessage().getTimestamp() * 1000)));
        h.unread.setVisibility(info.getUnRead() > 0 ? View.VISIBLE : View.GONE);
        h.unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        int status = info.getOnlineStatus();
        h.status.setVisibility(status == ConversationInfo.STATUS_UNKNOWN ? View.GONE : View.VISIBLE);
        h.status.setText(status == 1 ? "在线" : status == 2 ? "忙碌" : "离线");
        h.status.setTextColor(status == 1 ? Color.parseColor("#2DB84D") : status == 2 ? Color.parseColor("#F5A623") : Color.parseColor("#999999"));
        boolean marked = click && position == currentPosition;
        h.itemView.setBackgroundColor(marked ? Color.parseColor("#E0E0E0") : info.isTop() ? Color.parseColor("#F3F3F8") : Color.WHITE);
        h.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, h.getAdapterPosition(), info);
            }
        });
        h.itemView.setOnLongClickListener(v -> {
            click = true;
            currentPosition = h.getAdapterPosition();
            notifyItemChanged(currentPosition);
            if (listener != null) {
                listener.OnItemLongClick(v, info);
            }
            return true;
        });
    }

    static class Vh extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView message;
        final TextView time;
        final TextView unread;
        final TextView status;

        Vh(View v) {
            super(v);
            title = v.findViewById(R.id.conversation_title);
            message = v.findViewById(R.id.conversation_last_msg);
            time = v.findViewById(R.id.conversation_time);
            unread = v.findViewById(R.id.conversation_unread);
            status = v.findViewById(R.id.conversation_user_status);
        }
    }
}
