// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: the answer to a
// permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** granted: the permissions the user allowed; all: every requested one was allowed. */
    void hasPermission(List<String> granted, boolean all);

    /** denied: the refused permissions; quick: the system will not ask for them again. */
    void noPermission(List<String> denied, boolean quick);
}
