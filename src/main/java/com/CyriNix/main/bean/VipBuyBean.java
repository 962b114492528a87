/*
 * Maps one VIP plan from JSON through fastjson, with @JSONField tying camelCase fields to
 * snake_case keys. Every numeric value stays an unparsed string, so callers must convert price,
 * rate and counts themselves.
 */
package com.CyriNix.main.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 会员套餐（/Vip/listVip）：价格 coin_money，聊天折扣 rate，每天赠送的语音、视频分钟数与免费文字条数
 */
public class VipBuyBean {

    private String id;
    private String name;
    /**
     * The annotation sits on the field, so the coin_money key binds here; unannotated fields such
     * as id, name and rate bind by their own names.
     */
    @JSONField(name = "coin_money")
    private String coinMoney;
    private String rate;
    @JSONField(name = "voice_count")
    private String voiceCount;
    @JSONField(name = "video_count")
    private String videoCount;
    @JSONField(name = "text_free_count")
    private String textFreeCount;
    /**
     * Only a setter exists for this flag, so a "checked" JSON key can set it, but fastjson leaves
     * it out when serializing.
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

    public String getCoinMoney() {
        return coinMoney;
    }

    public void setCoinMoney(String coinMoney) {
        this.coinMoney = coinMoney;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getVoiceCount() {
        return voiceCount;
    }

    public void setVoiceCount(String voiceCount) {
        this.voiceCount = voiceCount;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public String getTextFreeCount() {
        return textFreeCount;
    }

    public void setTextFreeCount(String textFreeCount) {
        this.textFreeCount = textFreeCount;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
