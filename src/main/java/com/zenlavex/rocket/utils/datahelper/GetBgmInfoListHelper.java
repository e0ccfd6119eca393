/*
 * Loads background-music entries for a category page by page and accumulates them in searchedData.
 * The storyBgm flag chosen at construction switches both the endpoint and the name of the category
 * parameter. startQueryFirstPage goes back to page 1 and clears the list, and startQueryMore moves
 * to the next page. Each response decodes its entries and appends them, then gives the listener
 * the whole accumulated list and the size of the page just received. Because requests are
 * asynchronous, a response appends to whatever searchedData holds when it arrives.
 */
package com.zenlavex.rocket.utils.datahelper;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.BgmInfo;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetBgmInfoListHelper {
    private String cate_id;
    /**
     * Package-private and false by default; only the two-argument constructor sets it.
     */
    boolean storyBgm;

    public GetBgmInfoListHelper(String cate_id) {
        this.cate_id = cate_id;
        searchedData = new ArrayList<>();
    }

    public GetBgmInfoListHelper(String cate_id, boolean storyBgm) {
        this.cate_id = cate_id;
        searchedData = new ArrayList<>();
        this.storyBgm = storyBgm;
    }


    /**
     * The 1-based page for the next request. startQueryMore increments it before sending, so after
     * page 1 the first "more" load asks for page 2.
     */
    private int PageNum = 1;
    List<BgmInfo> searchedData;

    /**
     * Returns the live list, which later responses keep appending to.
     */
    public List<BgmInfo> getSearchedData() {
        return searchedData;
    }

    public void startQueryFirstPage() {
        PageNum = 1;
        searchedData.clear();
        startQuery();
    }

    /**
     * Sets the page without querying; the next startQueryMore then sends pageNum + 1.
     */
    public void setPageNum(int pageNum) {
        this.PageNum = pageNum;
    }

    public void startQueryMore() {
        PageNum++;
        startQuery();
    }


    private void startQuery() {
        Map<String, String> params = new HashMap<>();
        if (storyBgm) {
            params.put("back_cate_id", cate_id);
        } else {
            params.put("cate_id", cate_id);
        }

        params.put("page", PageNum + "");
        String url = "user-cz/get-background-music-info";
        if (storyBgm) {
            url = "user-cz-story/get-background-story-info";
        }
        MyHttpUtil.doPost(MConfig.SERVER_URL + url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                Type jsonType = new TypeToken<BaseListJson<BgmInfo>>() {
                }.getType();
                BaseListJson<BgmInfo> obj = GsonUtils.fromJson(data, jsonType);

                List<BgmInfo> list = obj.data;
                if (list != null) {
                    for (BgmInfo bgmInfo : list) {
                        // Story entries carry their link in story_url, so copying it into
                        // music_url lets callers read one field for either kind.
                        if (bgmInfo.music_url == null && bgmInfo.story_url != null) {
                            bgmInfo.music_url = bgmInfo.story_url;
                        }
                        // Both URLs arrive percent-encoded and are decoded in place; for example,
                        // "a%20b" becomes "a b".
                        bgmInfo.music_url = EncodeUtils.urlDecode(bgmInfo.music_url);
                        bgmInfo.picture_url = EncodeUtils.urlDecode(bgmInfo.picture_url);
                    }
                    searchedData.addAll(list);

                    if (listListener != null) {
                        // size is this page's count and the list is the running total, so a caller
                        // can tell a short page from the total loaded so far.
                        listListener.onGet(searchedData, list.size());
                    }
                } else {
                    if (listListener != null) {
                        // A null page is reported as size 0, with the accumulated list unchanged.
                        listListener.onGet(searchedData, 0);
                    }
                }
            }

            // Transport failures reach no listener; a failed page is rolled back so the next load
            // asks for it again.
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
     * Clears the entries but keeps PageNum, unlike startQueryFirstPage.
     */
    public void reset() {
        searchedData.clear();
    }

    public interface OnGetBgmInfoListListener {
        void onGet(List<BgmInfo> bgmInfoList, int size);
    }

    private OnGetBgmInfoListListener listListener;

    public void setOnGetBgmInfoListListener(OnGetBgmInfoListListener listListener) {
        this.listListener = listListener;
    }
}
