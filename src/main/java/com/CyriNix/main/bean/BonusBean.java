/*
 * Holds one day's sign-in reward, kept only as a coin amount string.
 */
package com.CyriNix.main.bean;

/**
 * 签到奖励：金币
 */
public class BonusBean {

    private String coin;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
