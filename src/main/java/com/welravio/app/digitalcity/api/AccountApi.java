/*
 * Builds the JSON request bodies for account operations: sign-up, sign-in, password recovery,
 * profile updates, and fetching and checking an SMS code. Each method fills a fresh
 * AccountParamBean with terminal "android", a mode string naming the operation and the given
 * fields, then serializes it with Gson. getAcountUrl reads the account endpoint URL from the
 * loaded configuration.
 */
package com.welravio.app.digitalcity.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.bean.AccountParamBean;

public class AccountApi {
    /**
     * Returns null until a config holding an entry with id "th.jx.app" has been loaded, or if that
     * entry has no url.
     */
    public static String getAcountUrl() {
        return ConfigManager.instance().getUrlById("th.jx.app");
    }

    public static String getRegistJsonValue(String name, String password, String email, String phone, String avatar,
            String verifcode) {
        Gson gson = new Gson();
        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("signup");
        bp.setName(name);
        bp.setPassword(password);
        bp.setEmail(email);
        bp.setPhone(phone);
        bp.setAvatar(avatar);
        bp.setVerifcode(verifcode);
        return gson.toJson(bp);
    }

    /**
     * Only non-empty arguments are set, so a null or "" argument leaves that bean field at its
     * default; id, terminal and mode are set in every case.
     */
    public static String getUpdateAllJsonValue(String id, String name, String password, String email, String phone,
            String avatar, String verifcode) {
        Gson gson = new Gson();
        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("updateAll");
        bp.setId(id);
        if (!TextUtils.isEmpty(name)) {
            bp.setName(name);
        }
        if (!TextUtils.isEmpty(password)) {
            bp.setPassword(password);
        }
        if (!TextUtils.isEmpty(email)) {
            bp.setEmail(email);
        }
        if (!TextUtils.isEmpty(phone)) {
            bp.setPhone(phone);
        }
        if (!TextUtils.isEmpty(avatar)) {
            bp.setAvatar(avatar);
        }
        if (!TextUtils.isEmpty(verifcode)) {
            bp.setVerifcode(verifcode);
        }

        return gson.toJson(bp);
    }

    public static String getLoginJsonValue(String name, String password) {
        Gson gson = new Gson();
        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("signin");
        bp.setName(name);
        bp.setPassword(password);
        return gson.toJson(bp);
    }

    /**
     * Password recovery identifies the account by phone, not by name.
     */
    public static String getFindPwdJsonValue(String phone, String password) {
        Gson gson = new Gson();
        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("forgotpassword");
        bp.setPhone(phone);
        bp.setPassword(password);
        return gson.toJson(bp);
    }

    /**
     * Sets the one field chosen by key to value and also sends key as type. Only the keys name,
     * password, email, phone and avatar carry value into the body; any other key gives a body with
     * terminal, mode, type and id but no value. A null key throws NullPointerException at the
     * first equals call.
     */
    public static String getUpdateJsonValue(String id, String key, String value) {
        Gson gson = new Gson();
        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("update");
        bp.setType(key);
        bp.setId(id);
        if (key.equals("name")) {
            bp.setName(value);
        } else if (key.equals("password")) {
            bp.setPassword(value);
        } else if (key.equals("email")) {
            bp.setEmail(value);
        } else if (key.equals("phone")) {
            bp.setPhone(value);
        } else if (key.equals("avatar")) {
            bp.setAvatar(value);
        }
        return gson.toJson(bp);
    }

    public static String getFetchSMSCode(String phone) {
        Gson gson = new Gson();
        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("fetchsmscode");
        bp.setPhone(phone);
        return gson.toJson(bp);
    }

    public static String getCheckMSCode(String phone, String verifcode) {
        Gson gson = new Gson();
        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("checksmscode");
        bp.setPhone(phone);
        bp.setVerifcode(verifcode);
        return gson.toJson(bp);
    }

}
