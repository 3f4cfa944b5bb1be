/*
 * Holds an account-call answer as read from JSON; the fields have getters but no setters, so their
 * values come only from deserialization.
 */
package com.eltavik.xingxiang.photo.loginAndVip.model;

/**
 * The server's answer to the account calls: code 200 on success, a message, and the user.
 */
public class ApiModel {

    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
