/*
 * Holds one task's type, title, coin reward and integer state. TaskViewAdapter labels state 1 as
 * 已完成, 2 as 领取, and any other value as 去完成.
 */
package com.CyriNix.main.bean;

/**
 * 任务：type 区分任务种类，state 0 未完成、1 已领取、2 已完成待领取
 */
public class TaskBean {

    private String type;
    private String title;
    /**
     * The coin amount stays a string and is shown as given, after a plus sign.
     */
    private String coin;
    private int state;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
