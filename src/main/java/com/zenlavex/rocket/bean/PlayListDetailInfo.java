/*
 * One play list, made of its list_id, an is_koudai flag and the PlayMusicInfo tracks it contains.
 */
package com.zenlavex.rocket.bean;

import java.util.List;

public class PlayListDetailInfo {
    public String list_id;
    public int is_koudai;
    public List<PlayMusicInfo> listdetail;
}
