package com.CyriNix.main.bean;

/**
 * 轮播图
 */
public class BannerBean {
}
