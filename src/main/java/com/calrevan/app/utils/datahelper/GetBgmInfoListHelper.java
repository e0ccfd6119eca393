/*
 * Loads background music one page at a time and adds every page to searchedData. The storyBgm flag
 * picks both the endpoint and the parameter name: story mode posts back_cate_id to
 * get-background-story-info, and otherwise cate_id goes to get-background-music-info.
 * startQueryFirstPage restarts at page 1 with an empty list, and startQueryMore asks for the next
 * page. After each reply the listener gets the whole accumulated list and the number of items that
 * page added, with 0 meaning the reply had no data.
 */
package com.calrevan.app.utils.datahelper;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.BgmInfo;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 背景音乐列表
 */
public class GetBgmInfoListHelper {
    private String cate_id;
    /**
     * False when built with the one-argument constructor.
     */
    boolean storyBgm;
    /**
     * Page number of the latest request, starting at 1; startQueryMore raises it before sending.
     */
    private int PageNum = 1;
    /**
     * getSearchedData returns this same list, so any reference a caller holds sees later pages
     * appended and later clears.
     */
    List<BgmInfo> searchedData;
    private OnGetBgmInfoListListener listListener;

    public GetBgmInfoListHelper(String cate_id){
        this.cate_id = cate_id;
        searchedData = new ArrayList<>();
    }
    public GetBgmInfoListHelper(String cate_id,boolean storyBgm){
        this.cate_id = cate_id;
        searchedData = new ArrayList<>();
        this.storyBgm = storyBgm;
    }
    public List<BgmInfo> getSearchedData() {
        return searchedData;
    }
    public void startQueryFirstPage(){
        PageNum = 1;
        searchedData.clear();
        startQuery();
    }
    /**
     * Sets the base for paging: after setPageNum(3), startQueryMore requests page 4.
     */
    public void setPageNum(int pageNum) {
        PageNum = pageNum;
    }
    public void startQueryMore(){
        PageNum++;
        startQuery();
    }
    private void startQuery(){
        Map<String,String> postParams = new HashMap<>();
        // Story categories are sent under a different parameter name than music categories.
        if(storyBgm){
            postParams.put("back_cate_id",cate_id);
        }else{
            postParams.put("cate_id",cate_id);
        }

        postParams.put("page",PageNum+"");
        String api = "user-cz/get-background-music-info";
        if(storyBgm){
            api = "user-cz-story/get-background-story-info";
        }
        String url = MConfig.SERVER_URL + api;
        MyHttpUtil.doPost(url,postParams,new MyHttpUtil.MyHttpCallBack(){
            @Override
            public void onFailure(Exception err) {
                // A failed page is rolled back so the next load asks for it again.
                PageNum--;
            }
            @Override
            public void noNetwork() {

            }
            @Override
            public void onResponse(String jsonStr) {
                Type type = new TypeToken<BaseListJson<BgmInfo>>(){}.getType();
                BaseListJson<BgmInfo> baseListJson = GsonUtils.fromJson(jsonStr, type);
                // A reply that fails to parse and a reply with null data both take the "no more"
                // branch.
                List<BgmInfo> info_list_sub = baseListJson == null ? null : baseListJson.data;
                if(info_list_sub != null){
                    for (BgmInfo info:info_list_sub) {
                        // Story entries may carry only story_url; copying it over lets callers
                        // read music_url in both modes.
                        if(info.music_url == null && info.story_url != null){
                            info.music_url = info.story_url;
                        }
                        info.music_url = EncodeUtils.urlDecode(info.music_url);
                        info.picture_url = EncodeUtils.urlDecode(info.picture_url);
                    }
                    //加入列表里面去
                    searchedData.addAll(info_list_sub);
                    if(listListener!=null){
                        // The first argument is the full list, not this page alone. For example, a
                        // second page of 8 after a first page of 10 reports 18 items and a count
                        // of 8.
                        listListener.onGet(searchedData,info_list_sub.size());
                    }
                }else{
                    //没有更多了
                    if(listListener!=null){
                        // The list is passed unchanged; a count of 0 tells the caller nothing was
                        // added.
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
     * Leaves PageNum as it is, so a following startQueryMore carries on from the current page
     * number.
     */
    public void reset(){
        searchedData.clear();
    }
    public void setOnGetBgmInfoListListener(OnGetBgmInfoListListener listListener) {
        this.listListener = listListener;
    }
    public interface OnGetBgmInfoListListener{
        void onGet(List<BgmInfo> list,int resultNumInThisPage);
    }
}
