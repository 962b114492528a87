package com.CyriNix.main.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.CommonAppContext;
import com.CyriNix.common.bean.UserBean;
import com.CyriNix.common.custom.ItemSlideHelper;
import com.CyriNix.common.event.FollowEvent;
import com.CyriNix.common.http.CommonHttpUtil;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.interfaces.CommonCallback;
import com.CyriNix.common.utils.ClickUtil;
import com.CyriNix.common.utils.DialogUitl;
import com.CyriNix.common.utils.RouteUtil;
import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.common.utils.WordUtil;
import com.CyriNix.im.activity.ChatRoomActivity;
import com.CyriNix.im.bean.ImMessageBean;
import com.CyriNix.im.bean.ImUserBean;
import com.CyriNix.im.event.CommendMsgEvent;
import com.CyriNix.im.event.FollowMsgEvent;
import com.CyriNix.im.event.ImUserMsgEvent;
import com.CyriNix.im.event.StartMsgEvent;
import com.CyriNix.im.event.SystemMsgEvent;
import com.CyriNix.im.http.ImHttpUtil;
import com.CyriNix.im.interfaces.AllUnReadMsgCountCallback;
import com.CyriNix.im.utils.ImMessageUtil;
import com.CyriNix.im.utils.ImProfileUtil;
import com.CyriNix.main.R;
import com.CyriNix.main.activity.AccostHelperActivity;
import com.CyriNix.main.activity.ChumActivity;
import com.CyriNix.main.activity.DaShanMsgActivity;
import com.CyriNix.main.activity.Follow1v1Activity;
import com.CyriNix.main.activity.MainActivity;
import com.CyriNix.main.activity.MyFriendActivity;
import com.CyriNix.main.activity.SubcribeAncActivity;
import com.CyriNix.main.activity.SubcribeAudActivity;
import com.CyriNix.main.bean.BannerBean;
import com.CyriNix.main.bean.CommendBean;
import com.CyriNix.main.bean.FollowBean;
import com.CyriNix.one.http.OneHttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.action.PopActionClickListener;
import com.tencent.qcloud.tuicore.component.action.PopDialogAdapter;
import com.tencent.qcloud.tuicore.component.action.PopMenuAction;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnConversationAdapterListener;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUIFoldedConversationActivity;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.setting.ConversationLayoutSetting;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.widget.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.ConversationUtils;
import com.tencent.qcloud.tuikit.tuiconversation.config.TUIConversationConfig;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;
import com.youth.banner.Banner;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMessageMsgViewHolder extends AbsMainViewHolder implements View.OnClickListener {

    private static final long ONLINE_STATUS_INTERVAL_MS = 15_000L;

    private Banner mBanner;
    private TextView mFollowMsg;
    private TextView mFollowTime;
    private TextView mFollowPoint;
    private TextView mCommentMsg;
    private TextView mCommentTime;
    private TextView mCommentPoint;
    private TextView mPraiseMsg;
    private TextView mPraiseTime;
    private TextView mPraisePoint;
    private View mBtnSystemMsg;
    private TextView mSystemMsgContent;
    private TextView mSystemMsgTime;
    private TextView mSystemMsgRedPoint;
    private View mBtnDaShanMsg;
    private TextView mDaShanMsgContent;
    private TextView mDaShanMsgTime;
    private TextView mDaShanPoint;
    private List<BannerBean> mBannerList;
    private boolean mConversationInited;
    private ConversationLayout mConversationLayout;
    private ImUserBean mSystemBean;
    private TextView mTvAllMsgNumber;
    private TextView mTvUnRead;
    private TextView mTvAll;
    private boolean isUnRead;
    private int mDaShanPointNum;
    private LinearLayout mLlEmptyData;
    private boolean mPaused;
    private long mLastOnlineStatusLoadTime;

    //增加会话列表项长按pop展示框相关内容
    private ListView mConversationPopList;
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private PopDialogAdapter mConversationPopAdapter;
    private PopupWindow mConversationPopWindow;
    private String popWindowConversationId;
    private ConversationPresenter presenter;

    private int itemCount = 0;

    public MainMessageMsgViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_main_msg_msg;
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
        findViewById(R.id.btn_msg_more).setOnClickListener(this);
        findViewById(R.id.btn_friends).setOnClickListener(this);
        findViewById(R.id.btn_good_friend).setOnClickListener(this);
        for (int id : new int[]{R.id.btn_comment, R.id.btn_follow, R.id.btn_praise, R.id.btn_appointment, R.id.btn_accost_helper, R.id.btn_follow_friend, R.id.btn_mi_friend}) {
            findViewById(id).setOnClickListener(this);
        }
        mLlEmptyData = findViewById(R.id.ll_empty_data);
        mTvAllMsgNumber = findViewById(R.id.tv_all_msg_number);
        mTvUnRead = findViewById(R.id.tv_unread);
        mTvAll = findViewById(R.id.tv_title);
        mTvAll.setTypeface(Typeface.DEFAULT_BOLD);
        mTvUnRead.setOnClickListener(this);
        mTvAll.setOnClickListener(this);


        mBanner = findViewById(R.id.banner);


        mFollowMsg = findViewById(R.id.follow_msg);
        mCommentMsg = findViewById(R.id.comment_msg);
        mPraiseMsg = findViewById(R.id.praise_msg);
        mFollowTime = findViewById(R.id.follow_time);
        mCommentTime = findViewById(R.id.comment_time);
        mPraiseTime = findViewById(R.id.praise_time);
        mFollowPoint = findViewById(R.id.follow_point);
        mCommentPoint = findViewById(R.id.comment_point);
        mPraisePoint = findViewById(R.id.praise_point);
        mBtnSystemMsg = findViewById(R.id.btn_system_msg);
        mBtnSystemMsg.setOnClickListener(this);
        mSystemMsgTime = findViewById(R.id.time_system_msg);
        mSystemMsgContent = findViewById(R.id.msg_system_msg);
        mSystemMsgRedPoint = findViewById(R.id.red_point_system_msg);
        mBtnDaShanMsg = findViewById(R.id.btn_da_shan_msg);
        mBtnDaShanMsg.setOnClickListener(this);
        mDaShanMsgTime = findViewById(R.id.time_da_shan_msg);
        mDaShanMsgContent = findViewById(R.id.msg_da_shan_msg);
        mDaShanPoint = findViewById(R.id.red_point_da_shan_msg);

        //隐藏会话列表项右侧在线状态
        TUIConversationConfig.getInstance().setShowUserStatus(false);
        //先加载系统消息会话，保证优先展示
        loadSystemConversation();
        //加载正常消息会话
        mConversationLayout = findViewById(R.id.conversation_layout);

        getFollowList();
        getCommentList();
        getLikeList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSystemConversation();
        loadConversationOnlineStatus(true);
        if (mPaused) {
            loadData();
        }
        mPaused = false;
    }

    @Override
    public void loadData() {
        if (!mConversationInited) {
            initData();
        }
    }

    private void reloadConversationList() {
        mConversationInited = false;
        mLastOnlineStatusLoadTime = 0;
        loadData();
    }

    private void initData() {
        //创建会话列表 presenter
        presenter = new ConversationPresenter(1);
        //设置聊天会话会话提供者
        presenter.setConversationListener();
        //设置聊天会话会话提供者展示类型
        presenter.setShowType(isUnRead ? 2 : 1);
        //设置未读消息气泡数监听
        presenter.setUnreadListener(new ConversationPresenter.UnreadListener() {
            @Override
            public void onUnreadCountChanged(int sum) {
                mDaShanPointNum = sum;
                if (sum > 0) {
                    mDaShanPoint.setVisibility(View.VISIBLE);
                } else {
                    mDaShanPoint.setVisibility(View.GONE);
                }
                mDaShanPoint.setText(String.valueOf(sum));
            }

            @Override
            public void onSysUnreadCountChanged(int sum) {
                loadSystemConversation();
            }
        });
        //聊天会话视图设置会话提供者
        mConversationLayout.setPresenter(presenter);

        // 会话列表初始化
        mConversationLayout.initDefault();
        // 自定义会话列表内容
        ConversationLayoutSetting.customizeConversation(mConversationLayout);

        // 进入聊天页面
        mConversationLayout.getConversationList().setOnConversationAdapterListener(new OnConversationAdapterListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                if (conversationInfo.isMarkFold()) {
                    mConversationLayout.clearUnreadStatusOfFoldItem();
                    startFoldedConversationActivity();
                } else {
                    //先校验对方封禁状态，再获取用户主页信息进入聊天
                    CommonHttpUtil.getUserBanStatus(conversationInfo.getId(), new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String msg, String[] info) {
                            if (code != 0) {
                                ToastUtil.show(msg);
                            } else {
                                CommonHttpUtil.getUserHome(conversationInfo.getId(), new HttpCallback() {
                                    @Override
                                    public void onSuccess(int code, String msg, String[] info) {
                                        if (code == 0) {
                                            JSONObject obj = JSON.parseObject(info[0]);
                                            UserBean u = JSON.toJavaObject(obj, UserBean.class);
                                            ImMessageUtil.getInstance().markAllMessagesAsRead(u.getId(), true);
                                            ChatRoomActivity.forward(mContext, u, u.isFollowing(), u.isBlacking(), u.getIsAuthorAuth() == 1, true);
                                        } else {
                                            ToastUtil.show(msg);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void OnItemLongClick(View view, ConversationInfo conversationInfo) {
                // 长按会话列表，增加删除会话/会话置顶
                showItemPopMenu(view, conversationInfo);
            }

            @Override
            public void onConversationChanged(List<ConversationInfo> dataSource) {
                // 会话列表数据变化回调
                if (dataSource == null) {
                    itemCount = 0;
                } else {
                    itemCount = dataSource.size();
                    if (dataSource.isEmpty()) {
                        return;
                    }

                    loadConversationOnlineStatus();

                    ConversationInfo conversationInfo = dataSource.get(0);
                    if (conversationInfo == null) {
                        return;
                    }

                    //处理侧滑删除关闭pop问题
                    if (!TextUtils.isEmpty(popWindowConversationId) && popWindowConversationId.equals(conversationInfo.getConversationId())) {
                        if (mConversationPopWindow != null) {
                            // 列表变化，关闭长按菜单
                            mConversationPopWindow.dismiss();
                        }
                    }

                }
            }
        });
        mConversationInited = true;
        CommonAppContext.postDelayed(() -> loadConversationOnlineStatus(true), 500);
    }

    private void startFoldedConversationActivity() {
        Intent intent = new Intent(mContext, TUIFoldedConversationActivity.class);
        mContext.startActivity(intent);
    }

    private void loadConversationOnlineStatus() {
        loadConversationOnlineStatus(false);
    }

    private void loadConversationOnlineStatus(boolean force) {
        if (presenter == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now - mLastOnlineStatusLoadTime < ONLINE_STATUS_INTERVAL_MS) {
            return;
        }
        List<ConversationInfo> conversationList = presenter.getConversationList();
        if (conversationList == null || conversationList.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (ConversationInfo info : conversationList) {
            if (info == null || info.isGroup() || TextUtils.isEmpty(info.getId()) || "administrator".equals(info.getId())) {
                continue;
            }
            ids.append(info.getId()).append(",");
        }
        if (ids.length() == 0) {
            return;
        }
        mLastOnlineStatusLoadTime = now;
        String uids = ids.substring(0, ids.length() - 1);
        ImHttpUtil.cancel("getImUserInfo");
        ImHttpUtil.getImUserInfo(uids, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0 || info == null || info.length == 0 || presenter == null) {
                    return;
                }
                List<ImUserBean> list = parseImUserList(info);
                if (list == null || list.isEmpty()) {
                    return;
                }
                HashMap<String, Integer> map = new HashMap<>();
                for (ImUserBean bean : list) {
                    if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                        map.put(bean.getId(), bean.getOnLineStatus());
                    }
                }
                presenter.updateOnlineStatus(map);
            }
        });
    }

    private static List<ImUserBean> parseImUserList(String[] info) {
        if (info == null || info.length == 0) {
            return null;
        }
        try {
            if (info.length == 1 && !TextUtils.isEmpty(info[0])) {
                String data = info[0].trim();
                if (data.startsWith("[")) {
                    return data.contains("{") ? JSON.parseArray(data, ImUserBean.class) : null;
                }
                if (data.startsWith("{")) {
                    ImUserBean bean = JSON.parseObject(data, ImUserBean.class);
                    if (bean == null) {
                        return null;
                    }
                    List<ImUserBean> list = new ArrayList<>();
                    list.add(bean);
                    return list;
                }
                return null;
            }
            List<ImUserBean> list = new ArrayList<>();
            for (String item : info) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                String data = item.trim();
                if (!data.startsWith("{")) {
                    continue;
                }
                ImUserBean bean = JSON.parseObject(data, ImUserBean.class);
                if (bean != null) {
                    list.add(bean);
                }
            }
            return list.isEmpty() ? null : list;
        } catch (Exception e) {
            return null;
        }
    }

    private void showItemPopMenu(View itemView, ConversationInfo conversationInfo) {
        mConversationPopActions.clear();
        if (!conversationInfo.isMarkFold()) {
            if (!conversationInfo.isTop()) {
                addMarkUnreadPopMenuAction(false);
            } else {
                addMarkUnreadPopMenuAction(true);
            }
            addDeletePopMenuAction();
        }

        View popView = LayoutInflater.from(mContext).inflate(com.tencent.qcloud.tuikit.tuiconversation.R.layout.conversation_pop_menu_layout, null);
        mConversationPopList = popView.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopMenuAction action = mConversationPopActions.get(position);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(position, conversationInfo);
                }
                mConversationPopWindow.dismiss();
                restoreConversationItemBackground();
            }
        });

        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals(mContext.getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.chat_top))) {
                    action.setActionName(mContext.getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(mContext.getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.quit_chat_top))) {
                    action.setActionName(mContext.getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.chat_top));
                }
            }
        }

        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);

        mConversationPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mConversationPopWindow.setBackgroundDrawable(new ColorDrawable());
        mConversationPopWindow.setOutsideTouchable(true);

        int popMinWidth = ConversationUtils.getListUnspecifiedWidth(mConversationPopAdapter, mConversationPopList);
        mConversationPopWindow.setWidth(popMinWidth);
        popWindowConversationId = conversationInfo.getConversationId();
        mConversationPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreConversationItemBackground();
                popWindowConversationId = "";
            }
        });

        int xOff = (itemView.getWidth()) / 2;
        int yOff = -(itemView.getHeight()) / 3;
        int popHeight = ScreenUtil.dip2px(45) * 3;
        if (popHeight + yOff + itemView.getY() + itemView.getHeight() > mConversationLayout.getBottom()) {
            yOff = yOff + (-popHeight);
        }
        mConversationPopWindow.showAsDropDown(itemView, xOff, yOff, Gravity.START | Gravity.TOP);
    }

    public void restoreConversationItemBackground() {
        if (mConversationLayout.getConversationList().getAdapter() == null || !mConversationLayout.getConversationList().getAdapter().isClick()) {
            return;
        }
        mConversationLayout.getConversationList().getAdapter().setClick(false);
        int position = mConversationLayout.getConversationList().getAdapter().getCurrentPosition();
        ItemSlideHelper.safeNotify(mConversationLayout.getConversationList(), () ->
                mConversationLayout.getConversationList().getAdapter().notifyItemChanged(position));
    }


    private void addMarkUnreadPopMenuAction(boolean isTop) {
        PopMenuAction pinAction = new PopMenuAction();
        pinAction.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                mConversationLayout.setConversationTop((ConversationInfo) data, new IUIKitCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        super.onSuccess(data);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        super.onError(module, errCode, errMsg);
                    }
                });
            }
        });
        if (isTop) {
            pinAction.setActionName(mContext.getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.chat_top));
        } else {
            pinAction.setActionName(mContext.getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.quit_chat_top));
        }
        mConversationPopActions.add(0, pinAction);
    }

    private void addDeletePopMenuAction() {
        PopMenuAction delete = new PopMenuAction();
        delete.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                mConversationLayout.deleteConversation((ConversationInfo) data);
                itemCount--;
            }
        });
        delete.setActionName(mContext.getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.chat_delete));
        mConversationPopActions.add(delete);
    }

    private void getCommentList() {
        CommonHttpUtil.getCommentList(1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                List<CommendBean> mCommentList = JSON.parseArray(Arrays.toString(info), CommendBean.class);
                if (mCommentList.size() > 0) {
                    if (mCommentMsg != null) {
                        mCommentMsg.setText(mCommentList.get(0).getContent());
                    }
                    if (mCommentTime != null) {
                        mCommentTime.setText(mCommentList.get(0).getAddtime());
                    }
                    if (SpUtil.getInstance().getBooleanValue("commendMsg")) {
                        if (mCommentPoint != null) {
                            if (mCommentPoint.getVisibility() != View.VISIBLE) {
                                mCommentPoint.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    private void getFollowList() {
        CommonHttpUtil.getFollowList(1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                List<FollowBean> mFollowList = JSON.parseArray(Arrays.toString(info), FollowBean.class);
                if (mFollowList.size() > 0) {
                    if (mFollowMsg != null) {
                        mFollowMsg.setText(MessageFormat.format("{0} 关注了你", mFollowList.get(0).getUser_nickname()));
                    }
                    if (mFollowTime != null) {
                        mFollowTime.setText(mFollowList.get(0).getAddtime());
                    }
                    if (SpUtil.getInstance().getBooleanValue("followMsg")) {
                        if (mFollowPoint != null) {
                            if (mFollowPoint.getVisibility() != View.VISIBLE) {
                                mFollowPoint.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    private void getLikeList() {
        CommonHttpUtil.getPraiseList(1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                List<FollowBean> mPraiseList = JSON.parseArray(Arrays.toString(info), FollowBean.class);
                if (mPraiseList.size() > 0) {
                    if (mPraiseMsg != null) {
                        mPraiseMsg.setText(MessageFormat.format("{0}赞了你", mPraiseList.get(0).getUser_nickname()));
                    }
                    if (mPraiseTime != null) {
                        mPraiseTime.setText(mPraiseList.get(0).getAddtime());
                    }
                    if (SpUtil.getInstance().getBooleanValue("startMsg")) {
                        if (mPraisePoint != null) {
                            if (mPraisePoint.getVisibility() != View.VISIBLE) {
                                mPraisePoint.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (CommonAppConfig.getInstance().getMobile()) {
            DialogUitl.showBindingDialog(mContext);
            return;
        }
        if (!ClickUtil.canClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_msg_more) {
            showMorePopup(findViewById(R.id.btn_msg_more));
        } else if (id == R.id.btn_friends) {
            mContext.startActivity(new Intent(mContext, MyFriendActivity.class));
        } else if (id == R.id.btn_good_friend) {
            mContext.startActivity(new Intent(mContext, ChumActivity.class));
        } else if (id == R.id.btn_system_msg) {
            forwardSystemMessage();
        } else if (id == R.id.btn_comment) {
            forwardCommentMessage();
        } else if (id == R.id.btn_follow) {
            forwardFollowMessage();
        } else if (id == R.id.btn_praise) {
            forwardPraiseMessage();
        } else if (id == R.id.btn_appointment) {
            forwardSubcribe();
        } else if (id == R.id.btn_accost_helper) {
            forwardAccostHelper();
        } else if (id == R.id.btn_follow_friend) {
            mContext.startActivity(new Intent(mContext, Follow1v1Activity.class));
        } else if (id == R.id.btn_mi_friend) {
            mContext.startActivity(new Intent(mContext, ChumActivity.class));
        } else if (id == R.id.btn_da_shan_msg) {
            mContext.startActivity(new Intent(mContext, DaShanMsgActivity.class));
        } else if (id == R.id.tv_unread) {
            isUnRead = true;
            mTvUnRead.setTypeface(Typeface.DEFAULT_BOLD);
            mTvAll.setTypeface(Typeface.DEFAULT);
            mTvUnRead.setTextSize(16);
            mTvAll.setTextColor(CommonAppContext.getInstance().getColor(R.color.font_666));
            mTvUnRead.setTextColor(CommonAppContext.getInstance().getColor(R.color.font_333));
            mTvAll.setTextSize(14);

            reloadConversationList();
        } else if (id == R.id.tv_title) {
            isUnRead = false;
            mTvUnRead.setTypeface(Typeface.DEFAULT);
            mTvAll.setTypeface(Typeface.DEFAULT_BOLD);
            mTvUnRead.setTextSize(14);
            mTvAll.setTextSize(16);
            mTvUnRead.setTextColor(CommonAppContext.getInstance().getColor(R.color.font_666));
            mTvAll.setTextColor(CommonAppContext.getInstance().getColor(R.color.font_333));

            reloadConversationList();
        }
    }

    //打招呼助手
    private void forwardAccostHelper() {
        Intent intent = new Intent(mContext, AccostHelperActivity.class);
        mContext.startActivity(intent);

    }

    private void forwardSubcribe() {
        UserBean u = CommonAppConfig.getInstance().getUserBean();
        if (u == null) {
            return;
        }

        if (u.getAuth() == 1) {
            Intent intent = new Intent(mContext, SubcribeAncActivity.class);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, SubcribeAudActivity.class);
            mContext.startActivity(intent);
        }

    }

    private void loadSystemConversation() {
        V2TIMManager.getConversationManager().getConversation("c2c_administrator", new V2TIMValueCallback<V2TIMConversation>() {
            @Override
            public void onSuccess(V2TIMConversation v2TIMConversation) {
                updateSystemMsgInfo(v2TIMConversation);
                if (v2TIMConversation.getUnreadCount() > 0) {
                    refreshMsgList();
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    private void updateSystemMsgInfo(V2TIMConversation v2TIMConversation) {
        if (v2TIMConversation == null) {
            return;
        }
        mSystemBean = new ImUserBean();
        mSystemBean.setId(v2TIMConversation.getUserID());
        mSystemBean.setUserNiceName(WordUtil.getString(R.string.im_system_msg));
        mSystemBean.setAvatar(v2TIMConversation.getFaceUrl());
        mSystemBean.setAvatarThumb(v2TIMConversation.getFaceUrl());
        int unreadCount = v2TIMConversation.getUnreadCount();
        if (mSystemMsgRedPoint != null) {
            if (unreadCount > 0) {
                mSystemMsgRedPoint.setText(String.valueOf(unreadCount));
                mSystemMsgRedPoint.setVisibility(View.VISIBLE);
            } else {
                mSystemMsgRedPoint.setVisibility(View.GONE);
            }
        }
        V2TIMMessage timRawMessage = v2TIMConversation.getLastMessage();
        if (mSystemMsgTime != null) {
            if (timRawMessage != null) {
                String time = DateTimeUtil.getTimeFormatText(new Date(timRawMessage.getTimestamp() * 1000));
                mSystemMsgTime.setText(time);
            } else {
                mSystemMsgTime.setText("");
            }
        }
        if (mSystemMsgContent != null) {
            String text = getSystemLastMsgText(timRawMessage);
            mSystemMsgContent.setText(TextUtils.isEmpty(text) ? "暂无消息" : text);
        }
    }

    private String getSystemLastMsgText(V2TIMMessage message) {
        if (message == null) {
            return "";
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("v2TIMMessage", message);
        String displayString = (String) TUICore.callService("TUIChatService", "getDisplayString", param);
        if (!TextUtils.isEmpty(displayString)) {
            if ("不支持的自定义消息".equals(displayString) && message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                V2TIMCustomElem customElem = message.getCustomElem();
                if (customElem != null && customElem.getData() != null) {
                    try {
                        JSONObject obj = JSON.parseObject(new String(customElem.getData()));
                        if (obj != null) {
                            if ("sendgift".equals(obj.getString("method"))) {
                                return "[" + obj.getString("giftname") + "]";
                            } else if ("call".equals(obj.getString("method"))) {
                                return "[通话]";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return "[消息]";
            }
            return Html.fromHtml(displayString).toString();
        }
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT && message.getTextElem() != null) {
            return message.getTextElem().getText();
        }
        return "";
    }

    private void forwardSystemMessage() {
        SpUtil.getInstance().setBooleanValue("hasSystemMsg", false);
        if (mSystemMsgRedPoint != null && mSystemMsgRedPoint.getVisibility() == View.VISIBLE) {
            mSystemMsgRedPoint.setVisibility(View.INVISIBLE);
        }
        if (mSystemBean != null) {
            ChatRoomActivity.forward(mContext, mSystemBean, false, false, false, false);
            ImMessageUtil.getInstance().markAllMessagesAsRead(mSystemBean.getId(), true);
            loadSystemConversation();
        } else {
            V2TIMManager.getConversationManager().getConversation("c2c_administrator", new V2TIMValueCallback<V2TIMConversation>() {
                @Override
                public void onSuccess(V2TIMConversation v2TIMConversation) {
                    updateSystemMsgInfo(v2TIMConversation);
                    if (mSystemBean != null) {
                        ChatRoomActivity.forward(mContext, mSystemBean, false, false, false, false);
                        ImMessageUtil.getInstance().markAllMessagesAsRead(mSystemBean.getId(), true);
                        loadSystemConversation();
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    public void refreshMsgList() {

        ImMessageUtil.getInstance().getChatMessageList("administrator", new CommonCallback<List<ImMessageBean>>() {
            @Override
            public void callback(List<ImMessageBean> messageList) {
                if (messageList != null && !messageList.isEmpty()) {
                    int lastKey = messageList.size() - 1;
                    ImMessageBean msg = messageList.get(lastKey);
                    V2TIMMessage timRawMessage = msg.getTimRawMessage();
                    if (timRawMessage != null && timRawMessage.getTextElem() != null && timRawMessage.getTextElem().getText().contains("头像") && timRawMessage.getTextElem().getText().contains("通过")) {
                        getBaseInfo();
                    }
                }
            }
        });
    }


    /*获取信息*/
    private void getBaseInfo() {
        ImHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                if (bean != null) {
                    setUserInfo();
                }
            }
        });
    }

    private void setUserInfo() {
        JSONObject obj = JSON.parseObject(SpUtil.getInstance().getStringValue("userInfo"));
        UserBean u = JSON.toJavaObject(obj, UserBean.class);
        ImProfileUtil.syncSelfInfo(u);
    }

    private void forwardFollowMessage() {
        SpUtil.getInstance().setBooleanValue("followMsg", false);
        if (mFollowPoint != null && mFollowPoint.getVisibility() == View.VISIBLE) {
            mFollowPoint.setVisibility(View.INVISIBLE);
        }
        RouteUtil.forwardFollow();
    }

    private void forwardCommentMessage() {
        SpUtil.getInstance().setBooleanValue("commendMsg", false);
        if (mCommentPoint != null && mCommentPoint.getVisibility() == View.VISIBLE) {
            mCommentPoint.setVisibility(View.INVISIBLE);
        }
        RouteUtil.forwardCommend();
    }

    private void forwardPraiseMessage() {
        SpUtil.getInstance().setBooleanValue("startMsg", false);
        if (mPraisePoint != null && mPraisePoint.getVisibility() == View.VISIBLE) {
            mPraisePoint.setVisibility(View.INVISIBLE);
        }
        RouteUtil.forwardPraise();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemMsgEvent(SystemMsgEvent e) {
        loadSystemConversation();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent e) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowMsgEvent(FollowMsgEvent e) {
        getFollowList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommendMsgEvent(CommendMsgEvent e) {
        getCommentList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartMsgEvent(StartMsgEvent e) {
        getLikeList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImUserMsgEvent(ImUserMsgEvent e) {
        loadSystemConversation();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ImHttpUtil.cancel("getSystemMessageList");

        ImHttpUtil.cancel("getImUserInfo");
        OneHttpUtil.cancel("getSubscribeNums");
        super.onDestroy();
    }

    public void ignoreUnReadCount() {

        ImMessageUtil.getInstance().getAllUnReadMsgCount(new AllUnReadMsgCountCallback() {
            @Override
            public void onCallback(String count) {
                boolean hasSystemMsg = SpUtil.getInstance().getBooleanValue("hasSystemMsg");
                if ("0".equals(count)&&!hasSystemMsg) {
                    DialogUitl.showSimpleTipDialogDark(mContext, null, WordUtil.getString(R.string.im_msg_ignore_unread_3));
                    return;
                }
                SpUtil.getInstance().setBooleanValue("hasSystemMsg", false);
                if (mSystemMsgRedPoint != null && mSystemMsgRedPoint.getVisibility() == View.VISIBLE) {
                    mSystemMsgRedPoint.setVisibility(View.GONE);
                    if (mSystemBean != null) {
                        mSystemBean.setUnReadCount(0);
                    }
                }
                ImMessageUtil.getInstance().markAllConversationAsRead();
                ToastUtil.show(R.string.im_msg_ignore_unread_2);
            }
        });

    }


    public void showMorePopup(View anchorView) {

        // Inflate the popup_layout.xml
        LayoutInflater inflater = ((MainActivity) mContext).getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_layout, null);

        // Initialize the PopupWindow
        PopupWindow popupWindow = getPopupWindow(popupView);

        // Reference to your layout items
        TextView markAllAsRead = popupView.findViewById(R.id.mark_all_as_read);
        TextView clearChatHistory = popupView.findViewById(R.id.clear_chat_history);

        // Set click listeners


        markAllAsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreUnReadCount();
                if (mTvAllMsgNumber != null) {
                    mTvAllMsgNumber.setText("(0)");
                }
                EventBus.getDefault().post(new ImUserMsgEvent());
                ((MainActivity) mContext).mRedPoint.setText("0");
                ((MainActivity) mContext).mRedPoint.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });

        clearChatHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V2TIMManager.getConversationManager().getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(V2TIMConversationResult result) {
                        List<V2TIMConversation> conversationList = result.getConversationList();
                        List<String> listID = new ArrayList<>();
                        for (V2TIMConversation conversation : conversationList) {
                            listID.add(conversation.getConversationID());
                        }

                        V2TIMManager.getConversationManager().deleteConversationList(listID, true, new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMConversationOperationResult> result) {
                                ToastUtil.show("已清空");
                                reloadConversationList();
                            }

                            @Override
                            public void onError(int code, String desc) {

                            }
                        });
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Log.i("imsdk", "failure, code:" + code + ", desc:" + desc);
                    }
                });
                popupWindow.dismiss();
            }
        });


        // Show the popup relative to the anchor view
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() - popupWindow.getWidth(), location[1] + anchorView.getHeight() + 5);
    }

    private PopupWindow getPopupWindow(View popupView) {
        int width = (int) (95 * mContext.getResources().getDisplayMetrics().density);
        int height = (int) (80 * mContext.getResources().getDisplayMetrics().density);
        PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setElevation(10F);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Optional: Animation
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        return popupWindow;
    }


}
