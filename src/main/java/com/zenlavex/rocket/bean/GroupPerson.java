/*
 * One member entry in the qunuserinfo list of GroupInfo, holding an avatar and a nickname.
 */
package com.zenlavex.rocket.bean;

public class GroupPerson {
    public String avatar;
    public String nickname;
}
