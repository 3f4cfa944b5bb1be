package com.eltavik.xingxiang.photo.c;

/**
 * 广告关闭事件（插屏广告关闭后发送此事件，用于触发页面跳转）
 */
public class AdCloseEvent {
}
