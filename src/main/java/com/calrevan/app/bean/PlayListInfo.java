/*
 * All playlists, each with its track list, plus the track now playing.
 */
package com.calrevan.app.bean;

import java.util.List;

public class PlayListInfo {

    public List<PlayListDetailInfo> listdetail;
    public CurrentPlayMusicInfo currentplay;

}
