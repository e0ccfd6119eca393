/*
 * Pages through music-with-lyrics entries for a category from "user-cz-story"-free endpoint
 * "user-cz/get-music-and-lrc-info". Each page is appended to searchedData, and the listener then
 * gets the running list, the page's size and whether the end was reached. End detection assumes
 * pages of PagerLimit items: a page shorter than 10, or a null data list, sets noMoreData, and
 * only startQueryFirstPage clears it. Music and picture URLs are percent-decoded as UTF-8 in place
 * before they are appended.
 */
package com.zenlavex.rocket.utils.datahelper;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.LrcInfo;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLrcInfoListHelper {
    private String cate_id;

    public GetLrcInfoListHelper(String cate_id) {
        this.cate_id = cate_id;
        searchedData = new ArrayList<>();
    }


    private int PageNum = 1;
    /**
     * The expected page size. It is used only to detect the last page and is not sent to the
     * server.
     */
    final int PagerLimit = 10;
    List<LrcInfo> searchedData;

    /**
     * Once true it stays true through startQueryMore and reset; only startQueryFirstPage sets it
     * back to false.
     */
    boolean noMoreData;

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public List<LrcInfo> getSearchedData() {
        return searchedData;
    }

    public void startQueryFirstPage() {
        noMoreData = false;
        PageNum = 1;
        searchedData.clear();
        startQuery();
    }

    public void setPageNum(int pageNum) {
        this.PageNum = pageNum;
    }

    /**
     * Sends the request even when noMoreData is true; checking isNoMoreData is left to the caller.
     */
    public void startQueryMore() {
        PageNum++;
        startQuery();
    }

    private void startQuery() {
        Map<String, String> params = new HashMap<>();
        params.put("cate_id", cate_id);
        params.put("page", PageNum + "");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-cz/get-music-and-lrc-info", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {

                Type jsonType = new TypeToken<BaseListJson<LrcInfo>>() {
                }.getType();
                BaseListJson<LrcInfo> obj = GsonUtils.fromJson(data, jsonType);

                List<LrcInfo> list = obj.data;
                if (list != null) {
                    for (LrcInfo lrcInfo : list) {
                        try {
                            // UTF-8 is a charset every Java platform must support, so the catch
                            // below only satisfies the checked exception.
                            lrcInfo.music_url = URLDecoder.decode(lrcInfo.music_url, "UTF-8");
                            lrcInfo.picture_url = URLDecoder.decode(lrcInfo.picture_url, "UTF-8");
                        } catch (UnsupportedEncodingException e) {

                        }
                    }
                    searchedData.addAll(list);

                    int currentPageDataSize = list.size();
                    // For example, a page of 10 keeps noMoreData false and the next load asks for
                    // the following page, while a page of 7 sets it true. When exactly 10 items
                    // remain at the end, one more request, returning fewer, is needed to detect
                    // the end.
                    if(currentPageDataSize<PagerLimit){
                        noMoreData = true;
                    }

                    if (listListener != null) {
                        listListener.onGet(searchedData, currentPageDataSize,noMoreData);
                    }
                } else {
                    // A null data list is treated as the end, and the listener gets size 0.
                    noMoreData = true;
                    if (listListener != null) {
                        listListener.onGet(searchedData, 0,noMoreData);
                    }
                }
            }

            // Transport failures reach no listener and leave noMoreData unchanged; a failed page is
            // rolled back so the next load asks for it again.
            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception exception) {
                PageNum--;
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Clears only the entries; PageNum and noMoreData keep their values.
     */
    public void reset() {
        searchedData.clear();
    }

    public interface OnGetLrcInfoListListener {
        void onGet(List<LrcInfo> lrcInfoList, int size,boolean noMoreData);
    }

    private OnGetLrcInfoListListener listListener;

    public void setOnGetLrcInfoListListener(OnGetLrcInfoListListener listListener) {
        this.listListener = listListener;
    }
}
