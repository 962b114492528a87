/*
 * Carries sign-in data as plain strings with snake_case names: the daily reward list, count_day,
 * bonus_day and the switch. Nothing is parsed here, so anyone reading count_day or bonus_day must
 * convert them to numbers and handle values that do not parse.
 */
package com.CyriNix.main.bean;

import java.util.List;

/**
 * 签到信息：七天奖励、连续签到天数、今天是第几天（0 为今天已签到）、签到开关
 */
public class BonusInfoBean {

    private List<BonusBean> bonus_list;
    private String count_day;
    private String bonus_day;
    private String bonus_switch;

    public List<BonusBean> getBonus_list() {
        return bonus_list;
    }

    public void setBonus_list(List<BonusBean> bonus_list) {
        this.bonus_list = bonus_list;
    }

    public String getCount_day() {
        return count_day;
    }

    public void setCount_day(String count_day) {
        this.count_day = count_day;
    }

    public String getBonus_day() {
        return bonus_day;
    }

    public void setBonus_day(String bonus_day) {
        this.bonus_day = bonus_day;
    }

    public String getBonus_switch() {
        return bonus_switch;
    }

    public void setBonus_switch(String bonus_switch) {
        this.bonus_switch = bonus_switch;
    }
}
