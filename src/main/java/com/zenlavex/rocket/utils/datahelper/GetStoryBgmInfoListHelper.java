/*
 * Pages through story background entries for a category from
 * "user-cz-story/get-background-story-info". Each page is appended to searchedData, and the
 * listener gets the accumulated list with the size of the page just received. startQueryFirstPage
 * goes back to page 1 and clears the list, and startQueryMore moves to the next page. No-network,
 * failure and completion events are ignored, so a failed request reaches no listener and does not
 * roll back the page number. The listener interface has the same name as the one in
 * GetBgmInfoListHelper but carries StoryBgmInfo.
 */
package com.zenlavex.rocket.utils.datahelper;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.StoryBgmInfo;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetStoryBgmInfoListHelper {
    private String cate_id;

    public GetStoryBgmInfoListHelper(String cate_id) {
        this.cate_id = cate_id;
        searchedData = new ArrayList<>();
    }


    /**
     * The current page, incremented before each startQueryMore request; a failed "more" load is
     * not retried, and the next call moves past it.
     */
    private int PageNum = 1;
    List<StoryBgmInfo> searchedData;

    /**
     * Returns the live list, which later responses keep appending to.
     */
    public List<StoryBgmInfo> getSearchedData() {
        return searchedData;
    }

    public void startQueryFirstPage() {
        PageNum = 1;
        searchedData.clear();
        startQuery();
    }

    /**
     * Sets the page without querying; the next startQueryMore sends pageNum + 1.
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
        params.put("cate_id", cate_id);
        params.put("page", PageNum + "");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-cz-story/get-background-story-info", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                Type jsonType = new TypeToken<BaseListJson<StoryBgmInfo>>() {
                }.getType();
                BaseListJson<StoryBgmInfo> obj = GsonUtils.fromJson(data, jsonType);

                List<StoryBgmInfo> list = obj.data;
                if (list != null) {
                    for (StoryBgmInfo storyBgmInfo : list) {
                        try {
                            // Decodes percent-escapes in place, for example "%2F" to "/". UTF-8 is
                            // always supported, so the catch only satisfies the checked exception.
                            storyBgmInfo.music_url = URLDecoder.decode(storyBgmInfo.music_url, "UTF-8");
                            storyBgmInfo.picture_url = URLDecoder.decode(storyBgmInfo.picture_url, "UTF-8");
                        } catch (UnsupportedEncodingException e) {

                        }
                    }
                    searchedData.addAll(list);

                    if (listListener != null) {
                        // size is this page's count, while the list is everything loaded since the
                        // last reset.
                        listListener.onGet(searchedData, list.size());
                    }
                } else {
                    if (listListener != null) {
                        // A null page is reported as size 0, with the accumulated list unchanged.
                        listListener.onGet(searchedData, 0);
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception exception) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Clears only the entries; the page number is kept, so a following startQueryMore continues
     * after the old page.
     */
    public void reset() {
        searchedData.clear();
    }

    public interface OnGetBgmInfoListListener {
        void onGet(List<StoryBgmInfo> storyBgmInfoList, int size);
    }

    private OnGetBgmInfoListListener listListener;

    public void setOnGetBgmInfoListListener(OnGetBgmInfoListListener listListener) {
        this.listListener = listListener;
    }
}
