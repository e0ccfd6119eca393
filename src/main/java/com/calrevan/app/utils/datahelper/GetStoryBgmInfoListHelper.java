/*
 * Loads story background music for a category from get-background-story-info one page at a time,
 * always sending the category as cate_id along with the page number. Each page's StoryBgmInfo
 * items have their non-null music_url and picture_url decoded as UTF-8 and are added to
 * searchedData. The listener then gets the whole accumulated list plus the number of items in that
 * page, 0 when the reply had no data. Failures and a missing network make no listener call, and
 * PageNum keeps the value it was raised to.
 */
package com.calrevan.app.utils.datahelper;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.StoryBgmInfo;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 背景音乐列表
 */
public class GetStoryBgmInfoListHelper {
    private String cate_id;
    /**
     * Page number of the latest request, starting at 1.
     */
    private int PageNum = 1;
    /**
     * getSearchedData returns this same list, so anyone holding it sees later appends and clears.
     */
    List<StoryBgmInfo> searchedData;
    private OnGetBgmInfoListListener listListener;

    public GetStoryBgmInfoListHelper(String cate_id){
        this.cate_id = cate_id;
        searchedData = new ArrayList<>();
    }

    public List<StoryBgmInfo> getSearchedData() {
        return searchedData;
    }
    /**
     * The list is cleared before the request, so the first page replaces any earlier results.
     */
    public void startQueryFirstPage(){
        PageNum = 1;
        searchedData.clear();
        startQuery();
    }
    /**
     * The next startQueryMore requests pageNum + 1.
     */
    public void setPageNum(int pageNum) {
        PageNum = pageNum;
    }
    /**
     * There is no end-of-data check here; a count of 0 from the listener is the only end signal.
     */
    public void startQueryMore(){
        PageNum++;
        startQuery();
    }
    private void startQuery(){
        Map<String, String> postParams = new HashMap<>();
        postParams.put("cate_id",cate_id);
        postParams.put("page",PageNum+"");
        String url = MConfig.SERVER_URL + "user-cz-story/get-background-story-info";
        MyHttpUtil.doPost(url,postParams,new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception err) {

            }
            @Override
            public void noNetwork() {

            }
            @Override
            public void onResponse(String jsonStr) {

                Type type = new TypeToken<BaseListJson<StoryBgmInfo>>(){}.getType();
                BaseListJson<StoryBgmInfo> baseListJson = GsonUtils.fromJson(jsonStr, type);
                // Unparsable replies and replies without data take the same "no more" branch.
                List<StoryBgmInfo> info_list_sub = baseListJson == null ? null : baseListJson.data;
                if(info_list_sub != null){
                    for (StoryBgmInfo info:info_list_sub) {
                        try {
                            // Null URLs stay null; UTF-8 is always available, so the catch should
                            // not fire.
                            if (info.music_url != null) info.music_url = URLDecoder.decode(info.music_url,"UTF-8");
                            if (info.picture_url != null) info.picture_url = URLDecoder.decode(info.picture_url,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                    //加入列表里面去
                    searchedData.addAll(info_list_sub);
                    if(listListener!=null){
                        // For example, pages of 10 and then 4 report totals of 10 and then 14,
                        // with counts of 10 and 4.
                        listListener.onGet(searchedData,info_list_sub.size());
                    }
                }else{
                    //没有更多了
                    if(listListener!=null){
                        listListener.onGet(searchedData,0);
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Does not reset PageNum, so a following startQueryMore carries on from the current page.
     */
    public void reset(){
        searchedData.clear();
    }
    public void setOnGetBgmInfoListListener(OnGetBgmInfoListListener listListener) {
        this.listListener = listListener;
    }
    public interface OnGetBgmInfoListListener{
        void onGet(List<StoryBgmInfo> list, int resultNumInThisPage);
    }
}
