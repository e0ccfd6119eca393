/*
 * Wrapper for a search reply: a retcode status number and the KouDaiSearchData payload.
 */
package com.calrevan.app.bean.teach.koudai;

public class KouDaiSearchResponse {
    public int retcode;
    public KouDaiSearchData data;
}
