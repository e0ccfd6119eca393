/*
 * Holds a signed-in account's uid, token, profile fields and invite details as one serializable
 * object.
 */
package com.zenlavex.rocket.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    public int uid;
    public String token;

    public String avatar;
    public String nickname;

    public String invite_code;
    public String referrer_mobile;

    public String mobile;
    /**
     * Prints only the uid, so uid 42 gives "AccountInfo:[uid:42]", and the token and mobile never
     * appear in the text.
     */
    @NonNull
    @Override
    public String toString() {
        return "AccountInfo:" + "[uid:" + uid +"]";
    }
}
