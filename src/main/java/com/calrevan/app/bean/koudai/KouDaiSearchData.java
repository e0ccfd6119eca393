/*
 * Search payload: a total count plus the KouDaiWork list; unlike the other search beans' parents,
 * this class is not Serializable.
 */
package com.calrevan.app.bean.koudai;

import java.util.List;

public class KouDaiSearchData {
    public int total;
    public List<KouDaiWork> works;
}
