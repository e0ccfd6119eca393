/*
 * Describes a group with its background url, a list of GroupPerson members, micflag, name and
 * message_push setting.
 */
package com.zenlavex.rocket.bean;

import java.util.List;

public class GroupInfo {
    public String backgroundurl;
    public List<GroupPerson> qunuserinfo;
    public int micflag;
    public String qunliao_name;
    public int message_push;
}
