/*
 * Holds one lyric line for a multi-type list: getItemType picks the title or content view, and
 * setTime stores a timestamp that getTimePosition turns into milliseconds.
 */
package com.calrevan.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LrcItem implements MultiItemEntity {

    private String content;
    private boolean isTitle, haveTimeFlag;
    private int min,second,ff;

    public static final int ViewType_Title = 1;
    public static final int ViewType_Content = 2;

    public LrcItem(String content, boolean isTitle) {
        this.content = content;
        this.isTitle = isTitle;
    }

    public void setTime(int min, int second, int ff) {
        this.min = min;
        this.second = second;
        this.ff = ff;
        // The flag is only ever set here: a time of 0:00.00 leaves it false, and a later all-zero
        // call does not clear it.
        if (min>0||second>0||ff>0) haveTimeFlag=true;
    }

    /**
     * ff is in hundredths of a second: 1 min, 2 s and ff 30 give 62300.
     */
    public int getTimePosition(){
        return (min*60* 1000)+(second*1000)+ff*10;
    }

    public String getContent(){
        return content;
    }

    public boolean isHaveTimeFlag(){
        return haveTimeFlag;
    }

    @Override
    public int getItemType() {
        return isTitle?ViewType_Title:ViewType_Content;
    }

}
