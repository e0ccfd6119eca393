/*
 * Search result page holding the total match count and the KouDaiWork items returned; it is not
 * Serializable.
 */
package com.calrevan.app.bean.teach.koudai;

import java.util.List;

public class KouDaiSearchData {
        public int total;
        public List<KouDaiWork> works;
}
