/*
 * Pairs the track playing now with the full set of play lists.
 */
package com.zenlavex.rocket.bean;

import java.util.List;

public class PlayListInfo {
    public CurrentPlayMusicInfo currentplay;
    public List<PlayListDetailInfo> listdetail;
}
