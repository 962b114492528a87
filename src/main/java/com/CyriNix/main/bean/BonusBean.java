package com.CyriNix.main.bean;

/**
 * 签到奖励：第几天、金币
 */
public class BonusBean {

    private String day;
    private String coin;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
