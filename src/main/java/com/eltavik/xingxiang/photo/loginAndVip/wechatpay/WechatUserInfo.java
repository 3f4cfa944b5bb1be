/*
 * Field names match WeChat's JSON keys, so they fill without any mapping.
 */
package com.eltavik.xingxiang.photo.loginAndVip.wechatpay;

/**
 * WeChat's user info; errcode is set when the request was refused.
 */
public class WechatUserInfo {
    public String openid;
    public String nickname;
    public String errcode;
}
