/*
 * Holds a comment message's text and its addtime, both as plain strings with no formatting or
 * checks.
 */
package com.CyriNix.main.bean;

/**
 * 评论消息
 */
public class CommendBean {

    private String content;
    private String addtime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
