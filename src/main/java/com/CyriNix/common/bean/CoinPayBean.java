/*
 * A plain holder for one payment option, plus a checked flag for the current selection.
 */
package com.CyriNix.common.bean;

/**
 * 支付方式：id 为支付类型（coin、ali、wx、paypal…），name 为显示名
 */
public class CoinPayBean {

    private String id;
    private String name;
    /**
     * False until setChecked(true) is called.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
