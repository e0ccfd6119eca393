/*
 * One GroupInfo member: nickname and avatar strings.
 */
package com.calrevan.app.bean;

public class GroupPerson {
    public String nickname;
    public String avatar;
}
