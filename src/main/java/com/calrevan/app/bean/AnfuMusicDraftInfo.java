/*
 * Music draft entry whose natural order is newest first.
 */
package com.calrevan.app.bean;

public class AnfuMusicDraftInfo implements Comparable<AnfuMusicDraftInfo> {

    public String filePath;
    public String title;
    public String duration;
    public String create_time;
    public long create_time_million;

    public boolean deleteChecked;

    @Override
    public int compareTo(AnfuMusicDraftInfo o) {
        // The arguments are swapped to sort descending: comparing 100 against 200 gives
        // Long.compare(200, 100) = 1, so the 200 draft sorts first.
        return Long.compare(o.create_time_million, this.create_time_million);
    }
}
