/*
 * Builds a task-center screen that asks the server for sign-in bonus status and the task list,
 * then fills a seven-cell sign-in strip and two task lists. initView binds the day views and click
 * handlers, calls checkSign, then calls loadData, which attaches both RecyclerViews before
 * getTaskList refills the shared newTask and dayTask lists behind their adapters. A successful
 * checkSign response also refreshes the coin balance and passes the bonus data to setData. Tapping
 * the sign button claims the bonus through getBonus, which re-runs checkSign on success so the
 * strip and button show the claimed day. Task row clicks are routed by the task's type string to
 * publishing, profile editing, verification, invitation or the main screen.
 */
package com.CyriNix.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.bean.UserBean;
import com.CyriNix.common.custom.ItemDecoration;
import com.CyriNix.common.custom.MyFrameLayout2;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.interfaces.CommonCallback;
import com.CyriNix.common.utils.DpUtil;
import com.CyriNix.common.utils.RouteUtil;
import com.CyriNix.common.utils.ScreenDimenUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.common.utils.WordUtil;
import com.CyriNix.dynamic.activity.DynamicPublishActivity;
import com.CyriNix.main.R;
import com.CyriNix.main.adapter.TaskViewAdapter;
import com.CyriNix.main.bean.BonusBean;
import com.CyriNix.main.bean.BonusInfoBean;
import com.CyriNix.main.bean.TaskBean;
import com.CyriNix.main.http.MainHttpUtil;
import com.CyriNix.main.views.AbsMainViewHolder;
import com.CyriNix.main.views.TaskViewHolder;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Task center: daily sign-in, new-user tasks and daily tasks.
 */
public class TaskNewActivity extends AbsActivity implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private ImageView top;
    private ConstraintLayout appBarChildView;
    private RecyclerView recyclerTaskNew;
    private RecyclerView recyclerTaskDay;

    private TextView signDays, tv_diamond;
    private TextView btnSign;

    private TextView textMonday;
    private TextView textTuesday;
    private TextView textWednesday;
    private TextView textThursday;
    private TextView textFriday;
    private TextView textSaturday;
    private TextView textSunday;

    private TextView mondayCoin;
    private TextView tuesdayCoin;
    private TextView wednesdayCoin;
    private TextView thursdayCoin;
    private TextView fridayCoin;
    private TextView saturdayCoin;
    private TextView sundayCoin;

    private MyFrameLayout2 rlMonday;
    private MyFrameLayout2 rlTuesday;
    private MyFrameLayout2 rlWednesday;
    private MyFrameLayout2 rlThursday;
    private MyFrameLayout2 rlFriday;
    private MyFrameLayout2 rlSaturday;
    private MyFrameLayout2 rlSunday;

    private List<FrameLayout> mViewList;
    private AbsMainViewHolder[] mViewHolders;

    private int mStatusBarHeight;

    private ImageView btnSignOver;

    /**
     * These are the list instances handed to the adapters; getTaskList clears and refills them in
     * place rather than assigning new lists, then notifies the adapter built from each.
     */
    private List<TaskBean> newTask = new ArrayList<>();
    private List<TaskBean> dayTask = new ArrayList<>();

    private TaskViewAdapter mTaskNewAdapter;
    private TaskViewAdapter mTaskDayAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_new;
    }

    @Override
    protected void main() {
        initView();
    }

    private void initView() {
        setTitle("\u4efb\u52a1\u4e2d\u5fc3");
        signDays = findViewById(R.id.sign_days);
        tv_diamond = findViewById(R.id.tv_diamond);
        btnSign = findViewById(R.id.btn_sign);
        rlMonday = findViewById(R.id.rl_monday);
        textMonday = findViewById(R.id.text_monday);
        mondayCoin = findViewById(R.id.monday_coin);
        rlTuesday = findViewById(R.id.rl_tuesday);
        textTuesday = findViewById(R.id.text_tuesday);
        tuesdayCoin = findViewById(R.id.tuesday_coin);
        rlWednesday = findViewById(R.id.rl_wednesday);
        textWednesday = findViewById(R.id.text_wednesday);
        wednesdayCoin = findViewById(R.id.wednesday_coin);
        rlThursday = findViewById(R.id.rl_thursday);
        textThursday = findViewById(R.id.text_thursday);
        thursdayCoin = findViewById(R.id.thursday_coin);
        rlFriday = findViewById(R.id.rl_friday);
        textFriday = findViewById(R.id.text_friday);
        fridayCoin = findViewById(R.id.friday_coin);
        rlSaturday = findViewById(R.id.rl_saturday);
        textSaturday = findViewById(R.id.text_saturday);
        saturdayCoin = findViewById(R.id.saturday_coin);
        rlSunday = findViewById(R.id.rl_sunday);
        textSunday = findViewById(R.id.text_sunday);
        sundayCoin = findViewById(R.id.sunday_coin);

        // The sign button and the coin group share one listener; onClick tells them apart by view
        // id.
        btnSign.setOnClickListener(this);
        findViewById(R.id.coin_group).setOnClickListener(this);

        mStatusBarHeight = ScreenDimenUtil.getInstance().getStatusBarHeight();

        // The bonus request is sent before the task lists are set up; its callback only uses views
        // already bound above, not the adapters.
        checkSign();

        loadData();
    }

    private void loadData() {
        recyclerTaskNew = findViewById(R.id.recycler_task_new);
        recyclerTaskNew.setLayoutManager(new LinearLayoutManager(mContext));
        // With nested scrolling disabled this list does not dispatch nested scroll events to its
        // parent; the daily list below is set up the same way.
        recyclerTaskNew.setNestedScrollingEnabled(false);
        mTaskNewAdapter = new TaskViewAdapter(newTask, mContext);
        // The row position is dropped here because new-task clicks only navigate by type and never
        // update a row.
        mTaskNewAdapter.setOnItemClickListener((bean, position) -> newTaskClick(bean));
        ItemDecoration itemDecor = new ItemDecoration(mContext, 0, 0, 5f);
        recyclerTaskNew.addItemDecoration(itemDecor);
        recyclerTaskNew.setAdapter(mTaskNewAdapter);

        recyclerTaskDay = findViewById(R.id.recycler_task_day);
        recyclerTaskDay.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerTaskDay.setHasFixedSize(true);
        recyclerTaskDay.setNestedScrollingEnabled(false);
        mTaskDayAdapter = new TaskViewAdapter((dayTask), mContext);
        // The position is passed on so that a claimed invitation reward can refresh just that row
        // with notifyItemChanged.
        mTaskDayAdapter.setOnItemClickListener((bean, position) -> dayTaskClick(bean, position));
        ItemDecoration dayItemDecor = new ItemDecoration(mContext, 0, 0, 5f);
        recyclerTaskDay.addItemDecoration(dayItemDecor);
        recyclerTaskDay.setAdapter(mTaskDayAdapter);

        // The request goes out only after both adapters exist, because its callback calls
        // notifyDataSetChanged on them.
        getTaskList();
    }

    private void getTaskList() {
        MainHttpUtil.getTaskFansList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only code 0 is handled; any other code leaves both lists as they were, with no
                // message.
                if (code == 0) {
                    // info[0] is expected to be a JSON object whose "list" array holds one entry
                    // per task category; a missing or empty array returns early.
                    JSONObject object = JSON.parseObject(info[0]);
                    JSONArray category_list = object == null ? null : object.getJSONArray("list");
                    if (category_list == null || category_list.isEmpty()) {
                        return;
                    }

                    String newTaskJson = "";
                    String dayTaskJson = "";
                    // With three or more categories the new and daily tasks are the 2nd and 3rd entries
                    if (category_list.size() >= 3) {
                        newTaskJson = category_list.getString(1);
                        dayTaskJson = category_list.getString(2);
                    } else if (category_list.size() == 2) {
                        newTaskJson = category_list.getString(0);
                        dayTaskJson = category_list.getString(1);
                    } else {
                        return;
                    }
                    // Each category entry is read as a string and parsed as a TaskBean array. If
                    // parsing gives null, the list is still cleared, so the section shows empty
                    // rather than stale rows.
                    List<TaskBean> taskNewList = JSON.parseArray(newTaskJson, TaskBean.class);
                    newTask.clear();
                    if (taskNewList != null) {
                        newTask.addAll(taskNewList);
                    }
                    mTaskNewAdapter.notifyDataSetChanged();
                    List<TaskBean> dayTaskList = JSON.parseArray(dayTaskJson, TaskBean.class);
                    dayTask.clear();
                    if (dayTaskList != null) {
                        dayTask.addAll(dayTaskList);
                    }
                    mTaskDayAdapter.notifyDataSetChanged();
                }

            }
        });
    }


    private void loadPageData(int position) {
        if (appBarChildView != null) {
            appBarChildView.setMinimumHeight(position == 0 ? mStatusBarHeight : 0);
        }
        if (mViewHolders == null) {
            return;
        }
        AbsMainViewHolder vh = mViewHolders[position];
        if (vh == null) {
            if (mViewList == null || position >= mViewList.size()) {
                return;
            }
            FrameLayout frameLayout = mViewList.get(position);
            if (frameLayout == null) {
                return;
            }
            if (position == 0) {
                vh = new TaskViewHolder(mContext, frameLayout, 1);
            } else if (position == 1) {
                vh = new TaskViewHolder(mContext, frameLayout, 2);
            }
            if (vh == null) {
                return;
            }
            mViewHolders[position] = vh;
            vh.addToParent();
            vh.subscribeActivityLifeCycle();
        }
        vh.loadData();
    }

    private CommonNavigator getCommonNavigator(String[] finalTitles) {
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return finalTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(mContext, R.color.font_999));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(mContext, R.color.font_333));
                colorTransitionPagerTitleView.setText(finalTitles[index]);
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(DpUtil.dp2px(40));
                indicator.setLineHeight(DpUtil.dp2px(3));
                indicator.setYOffset(DpUtil.dp2px(5));
                indicator.setRoundRadius(DpUtil.dp2px(2));
                indicator.setColors(ContextCompat.getColor(mContext, R.color.color_ff686f));
                return indicator;
            }

        });
        return commonNavigator;
    }

    private void checkSign() {
        MainHttpUtil.requestBonus(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The coin balance is refreshed only after a successful bonus response, which
                // includes the re-check that follows a claim.
                if (code == 0) {
                    getBalanceInfo();
                    // Arrays.toString joins the info strings as "[a, b]", so fastjson can parse
                    // them as one array when each element is a JSON object string. Only the first
                    // element is used below.
                    List<BonusInfoBean> list = JSON.parseArray(Arrays.toString(info), BonusInfoBean.class);
                    if (list != null && list.size() > 0) {
                        List<BonusBean> bonusInfo = list.get(0).getBonus_list();
                        // An empty bonus list skips drawing and leaves the sign button in its
                        // current state.
                        if (bonusInfo.size() > 0) {
                            int countVal = Integer.parseInt(list.get(0).getCount_day());
                            int bonusDay = Integer.parseInt(list.get(0).getBonus_day());
                            int bonusSwitch = Integer.parseInt(list.get(0).getBonus_switch());
                            // The strip is drawn before the switch check, so days and counts are
                            // shown even when bonusSwitch is 0.
                            setData(bonusInfo, countVal, bonusDay);
                            // With the switch at 0, the button keeps whatever state the layout or
                            // an earlier call gave it.
                            if (bonusSwitch == 0) {
                                return;
                            }
                            // bonusDay 0 means today's bonus is already claimed, so the button is
                            // disabled and greyed. Otherwise it is only made visible. After a
                            // successful claim, getBonus re-runs checkSign, which then takes this
                            // branch.
                            if (bonusDay == 0) {
                                btnSign.setText("\u5df2\u7b7e\u5230");
                                btnSign.setEnabled(false);
                                btnSign.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_c2c2c2_20));
                            } else {
                                btnSign.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Shown when the parsed list is null or empty.
                        ToastUtil.show("\u7b7e\u5230\u6570\u636e\u9519\u8bef");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_sign) {
            getBonus();
        } else if (id == R.id.coin_group) {
            RouteUtil.forwardMyCoin();
        }
    }

    // Shows the user's coin balance
    private void getBalanceInfo() {
        // The callback's first element is read as a UserBean; an empty or null coin string is
        // shown as "0".
        MainHttpUtil.getBaseInfo(new CommonCallback<Object[]>() {
            @Override
            public void callback(Object[] obj) {
                if (obj != null && obj.length > 0) {
                    String coin = ((UserBean) obj[0]).getCoin();
                    tv_diamond.setText(TextUtils.isEmpty(coin) ? "0" : coin);
                }
            }
        });
    }

    // Claims today's sign-in bonus
    private void getBonus() {
        // On success, checkSign is run again so the strip, button and balance are redrawn from the
        // server's new state. On failure, the server message is shown.
        MainHttpUtil.getBonus(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    checkSign();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * @param bonusList       sign-in rewards per day
     * @param continueSignDay consecutive sign-in days
     * @param bonusDay        0 if today's bonus has already been claimed
     */
    public void setData(List<BonusBean> bonusList, int continueSignDay, int bonusDay) {

        // The consecutive-day count is wrapped in a red font tag and rendered with Html.fromHtml.
        // This runs before the empty-list check, so the count updates even when there are no bonus
        // entries.
        String days = WordUtil.getString(R.string.bonus_sign_1) + "<font color='#FF4757'>"
                + continueSignDay + "</font>" +
                WordUtil.getString(R.string.bonus_day);
        signDays.setText(Html.fromHtml(days));

        if (bonusList == null || bonusList.isEmpty()) {
            return;
        }

        // Pink marks signed days, and grey marks days not yet reached.
        int pinkColor = Color.parseColor("#FF47AB");
        int grayColor = ContextCompat.getColor(mContext, R.color.font_666);

        // The three arrays share one index: position i holds the cell, label and coin text for
        // bonusList entry i, so day 1 is index 0.
        MyFrameLayout2[] rlArr = new MyFrameLayout2[]{rlMonday, rlTuesday, rlWednesday, rlThursday, rlFriday, rlSaturday, rlSunday};
        TextView[] tvArr = new TextView[]{textMonday, textTuesday, textWednesday, textThursday, textFriday, textSaturday, textSunday};
        TextView[] coinArr = new TextView[]{mondayCoin, tuesdayCoin, wednesdayCoin, thursdayCoin, fridayCoin, saturdayCoin, sundayCoin};

        // Reset every day to the normal state
        for (int i = 0; i < 7 && i < bonusList.size(); i++) {
            // The regex strips a decimal point and the digits after it, so "10.50" becomes "10".
            // Only the first seven entries are drawn; cells beyond bonusList.size() keep their
            // previous content.
            String coin = bonusList.get(i).getCoin().replaceAll("\\.[0-9]*", ""); // drop the decimal part
            tvArr[i].setText("\u7b2c" + (i + 1) + "\u5929");
            tvArr[i].setTextColor(grayColor);
            coinArr[i].setText("\u91d1\u5e01x" + coin);
            coinArr[i].setTextColor(grayColor);

            rlArr[i].setBackgroundResource(R.drawable.bg_bouns_normal);
        }
        // Mark signed days and today's pending day
        for (int i = 0; i < 7 && i < bonusList.size(); i++) {
            // Cells before continueSignDay count as signed. Example: continueSignDay 3 with
            // bonusDay 1 marks indexes 0 to 2 as signed, highlights index 3 as today and leaves 4
            // to 6 normal. With bonusDay 0, indexes 0 to 2 are marked and none is highlighted. A
            // count of 7 or more marks every cell.
            if (i < continueSignDay) {
                rlArr[i].setBackgroundResource(R.drawable.bg_bouns_signed_done);
                coinArr[i].setText(WordUtil.getString(com.CyriNix.common.R.string.bonus_signed_done));
                coinArr[i].setTextColor(pinkColor);
                tvArr[i].setTextColor(pinkColor);
            } else if (bonusDay != 0 && i == continueSignDay) {
                String coin = bonusList.get(i).getCoin().replaceAll("\\.[0-9]*", ""); // drop the decimal part
                rlArr[i].setBackgroundResource(R.drawable.bg_bouns_selected);
                coinArr[i].setText("\u91d1\u5e01x" + coin);
                coinArr[i].setTextColor(Color.WHITE);
                tvArr[i].setTextColor(Color.WHITE);
                tvArr[i].setText("\u4eca\u5929");
            }
        }

    }

    /**
     * Handles a click on a daily task.
     */
    private void dayTaskClick(TaskBean bean, int position) {
        // Type "1" opens the publishing screen. Types other than "1", "2" and "3" do nothing.
        if (bean.getType().equals("1")) {
            mContext.startActivity(new Intent(mContext, DynamicPublishActivity.class));
        } else if (bean.getType().equals("2")) {
            // State 2 means a reward is waiting. Claiming it sets the bean to state 1 and redraws
            // only that row on success, and the server message is shown whether or not the claim
            // succeeded.
            if (bean.getState() == 2) {
                MainHttpUtil.getBindReward(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0) {
                            bean.setState(1);
                            mTaskDayAdapter.notifyItemChanged(position);
                        }
                        ToastUtil.show(msg);
                    }
                });
            } else {
                // In any other state, only users whose isUserAuth is 1 can open the invite screen;
                // everyone else gets a toast.
                if (CommonAppConfig.getInstance().getUserBean().getIsUserAuth() == 1) {
                    mContext.startActivity(new Intent(mContext, InviteNewActivity.class));
                } else {
                    ToastUtil.show("\u8bf7\u5148\u8fdb\u884c\u5b9e\u540d\u8ba4\u8bc1");
                }
            }

        } else if (bean.getType().equals("3")) {
            MainActivity.forward(mContext );

        }
    }

    /**
     * Handles a click on a new-user task.
     */
    private void newTaskClick(TaskBean bean) {
        // Types "1", "2" and "4" all open profile editing with argument 0, type "3" opens
        // AuthActivity, type "5" returns to the main screen, and any other type does nothing.
        if (bean.getType().equals("1") || bean.getType().equals("2") || bean.getType().equals("4")) {
            EditProfileActivity.forward(mContext, 0);
        } else if (bean.getType().equals("3")) {
            mContext.startActivity(new Intent(mContext, AuthActivity.class));
        }  else if (bean.getType().equals("5")) {
            MainActivity.forward(mContext );

        }
    }
}
