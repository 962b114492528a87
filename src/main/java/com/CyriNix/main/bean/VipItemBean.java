/*
 * Immutable holder for one membership perk: a title, a descriptive text and an icon value, set
 * once in the constructor and only read afterwards.
 */
package com.CyriNix.main.bean;

/**
 * 会员特权一项：标题、说明、图标
 */
public class VipItemBean {

    private final String title;
    private final String text;
    private final int icon;

    public VipItemBean(String title, String text, int icon) {
        this.title = title;
        this.text = text;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
