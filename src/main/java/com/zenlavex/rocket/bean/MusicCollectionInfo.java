/*
 * Groups a list of MusicInfo entries under a single title.
 */
package com.zenlavex.rocket.bean;

import java.util.List;

public class MusicCollectionInfo {
    public String title;
    public List<MusicInfo> musicInfos;
}
