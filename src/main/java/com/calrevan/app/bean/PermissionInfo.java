/*
 * One permission name with its display title, description and granted state.
 */
package com.calrevan.app.bean;

public class PermissionInfo {
    public String permission;
    public String title,desc;
    public boolean granted;
}
