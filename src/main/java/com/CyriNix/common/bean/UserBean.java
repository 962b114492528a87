/*
 * A user record mapped by fastjson. @JSONField on getter/setter pairs maps snake-case server keys
 * such as user_nicename, pet_name, is_user_auth, is_author_auth, isattention and isblack to these
 * fields. id, avatar, mobile and coin match by property name. CommonAppConfig parses the stored
 * userInfo string into this type. The fields are protected so subclasses can read them directly.
 */
package com.CyriNix.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户信息（userInfo）
 */
public class UserBean {

    protected String id;
    protected String userNiceName;
    protected String avatar;
    protected String mobile;
    protected String coin;
    protected String petName;
    protected int isUserAuth;
    protected int isAuthorAuth;
    protected boolean following;
    protected boolean blacking;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The key is annotated on both the setter and the getter, so parsing and writing back use the
     * same server key.
     */
    @JSONField(name = "user_nicename")
    public String getUserNiceName() {
        return userNiceName;
    }

    @JSONField(name = "user_nicename")
    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    /**
     * The annotation fixes the key as pet_name, whatever the accessor is called.
     */
    @JSONField(name = "pet_name")
    public String getPet_name() {
        return petName;
    }

    @JSONField(name = "pet_name")
    public void setPet_name(String petName) {
        this.petName = petName;
    }

    @JSONField(name = "is_user_auth")
    public int getIsUserAuth() {
        return isUserAuth;
    }

    @JSONField(name = "is_user_auth")
    public void setIsUserAuth(int isUserAuth) {
        this.isUserAuth = isUserAuth;
    }

    @JSONField(name = "is_author_auth")
    public int getIsAuthorAuth() {
        return isAuthorAuth;
    }

    @JSONField(name = "is_author_auth")
    public void setIsAuthorAuth(int isAuthorAuth) {
        this.isAuthorAuth = isAuthorAuth;
    }

    /**
     * Without the annotation, this boolean property would be read and written under the key
     * "following" instead of isattention.
     */
    @JSONField(name = "isattention")
    public boolean isFollowing() {
        return following;
    }

    @JSONField(name = "isattention")
    public void setFollowing(boolean following) {
        this.following = following;
    }

    @JSONField(name = "isblack")
    public boolean isBlacking() {
        return blacking;
    }

    @JSONField(name = "isblack")
    public void setBlacking(boolean blacking) {
        this.blacking = blacking;
    }

    /**
     * 主播认证 1已认证（即 is_author_auth）
     */
    public int getAuth() {
        return isAuthorAuth;
    }
}
