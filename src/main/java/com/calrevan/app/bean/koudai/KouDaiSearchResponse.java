/*
 * Search response wrapper: an integer retcode and the KouDaiSearchData payload.
 */
package com.calrevan.app.bean.koudai;

public class KouDaiSearchResponse {
    public int retcode;
    public KouDaiSearchData data;

}
