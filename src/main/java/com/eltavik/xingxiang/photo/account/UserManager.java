/*
 * Holds the current user in a lazily created singleton, mirrored as Gson JSON under one
 * preferences key. saveUser and logout change memory and storage together. loadUser must run
 * before isLogin or getCurUser can reflect a saved session, because the field starts null.
 */
package com.eltavik.xingxiang.photo.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltavik.xingxiang.photo.App;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.google.gson.Gson;

/**
 * Keeps the logged-in user, saved as JSON in SharedPreferences so it survives a restart.
 */
public final class UserManager {

    private static final String PREFS = "user";
    private static final String KEY_USER = "curUser";

    private static UserManager instance;

    /**
     * Null means no one is logged in; isLogin and isVip are derived from it.
     */
    private User curUser;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveUser(User user) {
        curUser = user;
        // apply writes asynchronously, but curUser is already set, so readers in this process see
        // the new user at once.
        preferences().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /**
     * Restores the saved user, or none when nothing was saved.
     */
    public void loadUser() {
        String json = preferences().getString(KEY_USER, null);
        curUser = json == null ? null : new Gson().fromJson(json, User.class);
    }

    public User getCurUser() {
        return curUser;
    }

    public boolean isLogin() {
        return curUser != null;
    }

    public boolean isVip() {
        // A logged-out user is never VIP; otherwise only getIsVip() equal to 1 counts.
        return isLogin() && curUser.getIsVip() == 1;
    }

    public void logout() {
        curUser = null;
        preferences().edit().remove(KEY_USER).apply();
    }
}
