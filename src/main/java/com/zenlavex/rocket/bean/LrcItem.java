/*
 * One parsed lyric line or title that a multi-type list renders according to getItemType, with an
 * optional timestamp held as minutes, seconds and an extra ff part.
 */
package com.zenlavex.rocket.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LrcItem implements MultiItemEntity {
    public static final int ViewType_Title = 1;
    public static final int ViewType_Content = 2;

    private int min;
    private int second;
    private int ff;
    private String content;
    private boolean isTitle;
    private boolean haveTimeFlag;

    public LrcItem(String content, boolean isTitle) {
        this.content = content;
        this.isTitle = isTitle;
    }

    /**
     * haveTimeFlag only ever turns on, and an all-zero time leaves it false, so a line at 0:00
     * reads as untimed.
     */
    public void setTime(int min, int second, int ff) {
        this.min = min;
        this.second = second;
        this.ff = ff;
        if (min > 0 || second > 0 || ff > 0) {
            haveTimeFlag = true;
        }
    }

    /**
     * Returns milliseconds and adds ff as-is, so min 1, second 5 and ff 30 give 65030.
     */
    public int getTimePosition() {
        return min * 60 * 1000 + second * 1000 + ff;
    }

    public String getContent() {
        return content;
    }

    public boolean isHaveTimeFlag() {
        return haveTimeFlag;
    }

    @Override
    public int getItemType() {
        return isTitle ? ViewType_Title : ViewType_Content;
    }
}
