/*
 * Group chat settings with background, push and mic flags, name and member list.
 */
package com.calrevan.app.bean;

import java.util.List;

public class GroupInfo {

    public String backgroundurl;
    public int message_push;
    public int micflag;
    public String qunliao_name;
    public List<GroupPerson> qunuserinfo;

}
