/*
 * Loads music-and-lyric entries for a category from get-music-and-lrc-info one page at a time,
 * adding each page to searchedData. Non-null URL fields are decoded as UTF-8. noMoreData turns
 * true when a page brings fewer than PagerLimit items or no data, and only startQueryFirstPage
 * clears it again. After each reply the listener gets the accumulated list, that page's size and
 * the flag; failed requests make no listener call.
 */
package com.calrevan.app.utils.datahelper;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.LrcInfo;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌词列表
 */
public class GetLrcInfoListHelper {
    /**
     * Expected page size, where a short page marks the end. For example, 7 items means 7 < 10, so
     * noMoreData is set; exactly 10 leaves it false, and only the next page, empty or short, ends
     * paging.
     */
    final int PagerLimit = 10;//分页

    private String cate_id;
    private int PageNum = 1;
    List<LrcInfo> searchedData;
    private OnGetLrcInfoListListener listListener;
    /**
     * Not cleared by reset() or startQueryMore.
     */
    boolean noMoreData;

    public GetLrcInfoListHelper(String cate_id){
        this.cate_id = cate_id;
        searchedData = new ArrayList<>();
    }
    public boolean isNoMoreData() {
        return noMoreData;
    }

    public List<LrcInfo> getSearchedData() {
        return searchedData;
    }
    public void startQueryFirstPage(){
        noMoreData = false;
        PageNum = 1;
        searchedData.clear();
        startQuery();
    }
    public void setPageNum(int pageNum) {
        PageNum = pageNum;
    }
    /**
     * Does not check noMoreData; call isNoMoreData() first to avoid requesting past the end.
     */
    public void startQueryMore(){
        PageNum++;
        startQuery();
    }
    private void startQuery(){

        Map<String, String> postParams = new HashMap<>();
        postParams.put("cate_id",cate_id);
        postParams.put("page",PageNum+"");
        String url = MConfig.SERVER_URL + "user-cz/get-music-and-lrc-info";
        MyHttpUtil.doPost(url,postParams,new MyHttpUtil.MyHttpCallBack() {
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

                Type type = new TypeToken<BaseListJson<LrcInfo>>(){}.getType();
                BaseListJson<LrcInfo> lrcInfoBaseListJson = GsonUtils.fromJson(jsonStr, type);
                List<LrcInfo> info_list_sub = lrcInfoBaseListJson == null ? null : lrcInfoBaseListJson.data;
                if(info_list_sub != null){
                    for (LrcInfo info:info_list_sub) {
                        try {
                            // UTF-8 is supported on every Java platform, so the catch is not
                            // expected to run; URLDecoder also turns '+' into a space.
                            if(info.music_url != null) info.music_url = URLDecoder.decode(info.music_url,"UTF-8");
                            if(info.picture_url != null) info.picture_url = URLDecoder.decode(info.picture_url,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                    //加入列表里面去
                    searchedData.addAll(info_list_sub);
                    // Counts only this page, even though searchedData already includes it.
                    int size = info_list_sub.size();
                    if(size<PagerLimit){//没有更多了
                        noMoreData = true;
                    }
                    if(listListener!=null){
                        listListener.onGet(searchedData,size,noMoreData);
                    }
                }else{
                    //没有更多了
                    noMoreData = true;
                    // A reply that is unparsable or has no data also ends paging.
                    if(listListener!=null){
                        listListener.onGet(searchedData,0,noMoreData);
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Keeps PageNum and noMoreData; use startQueryFirstPage for a full restart.
     */
    public void reset(){
        searchedData.clear();
    }
    public void setOnGetLrcInfoListListener(OnGetLrcInfoListListener listListener) {
        this.listListener = listListener;
    }
    public interface OnGetLrcInfoListListener{
        void onGet(List<LrcInfo> list,int resultNumInThisPage,boolean noMoreData);
    }
}
