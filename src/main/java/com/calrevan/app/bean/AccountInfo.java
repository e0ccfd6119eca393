/*
 * Serializable account record holding the uid, profile fields, mobile numbers, token and invite
 * codes.
 */
package com.calrevan.app.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    public int uid;
    public String nickname;
    public String avatar;
    public String mobile;
    public String token;
    public String invite_code;
    public String referrer_mobile;


    @NonNull
    @Override
    public String toString() {
        // Only uid is printed, so token and mobile stay out of string output.
        return "AccountInfo:[uid:" + uid + "]";
    }
}
