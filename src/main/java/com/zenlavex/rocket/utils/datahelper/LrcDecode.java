package com.zenlavex.rocket.utils.datahelper;

import com.zenlavex.rocket.bean.LrcInfo;
import com.zenlavex.rocket.bean.LrcItem;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC lyrics text into items: the "ti" tag becomes a title item, timed lines become lyric
 * items, and every other line is dropped.
 */
public class LrcDecode {

    public static List<LrcItem> decode(LrcInfo lrcInfo) {
        // Lines are split on \r\n, \r or \n; any stray \n is also stripped from each line
        // below.
        String[] strings = lrcInfo.lrc_content.split("\r\n|\r|\n");

        if (strings != null) {
            List<LrcItem> lrcItemList = new ArrayList<>();
            for (int i = 0; i < strings.length; i++) {
                String str = strings[i];
                ViseLog.e("i:" + i + " str:" + str);
                str = str.replace("\n", "");
                // Title tag: the text between the first ':' and the last character, so "[ti:Song]"
                // gives "Song".
                if (str.startsWith("[ti:")) {
                    // 这是个标题
                    String content = str.substring(str.indexOf(":") + 1, str.length() - 1);
                    lrcItemList.add(new LrcItem(content, true));
                } else if (str.startsWith("[ar:")) {
                    // 歌手,过滤掉
                } else if (str.startsWith("[al:")) {
                    // 专辑,过滤掉
                } else if (str.startsWith("[by:")) {
                    // 本歌词编撰,过滤掉
                } else {

                    // Group 1 matches mm:ss.ff and group 2 matches mm:ss, with one or two digits
                    // in each field.
                    String reg = "\\[(\\d{1,2}:\\d{1,2}\\.\\d{1,2})\\]|\\[(\\d{1,2}:\\d{1,2})\\]";
                    Pattern pattern = Pattern.compile(reg);
                    Matcher matcher = pattern.matcher(str);

                    // 匹配是否有时间
                    if (matcher.find()) {

                        // Only the first time tag on a line is used, and everything after the
                        // first ']' becomes the lyric text. For example, "[01:23.45]hello" gives 1
                        // min, 23 s, 45 ff and the text "hello".
                        if (matcher.group(1) != null) {
                            // mm:ss.ff
                            int startIndex = str.indexOf("[") + 1;
                            String min = str.substring(startIndex, str.indexOf(":"));

                            int secondStart = str.indexOf(":") + 1;
                            int endIndex = str.indexOf(".");
                            String second = str.substring(secondStart, endIndex);

                            secondStart = endIndex + 1;
                            endIndex = str.indexOf("]");
                            String ff = str.substring(secondStart, endIndex);

                            String content = str.substring(endIndex + 1);

                            LrcItem lrcItem = new LrcItem(content, false);
                            lrcItem.setTime(Integer.valueOf(min), Integer.valueOf(second), Integer.valueOf(ff));
                            lrcItemList.add(lrcItem);
                        } else {
                            // mm:ss

                            int startIndex = str.indexOf("[") + 1;
                            String min = str.substring(startIndex, str.indexOf(":"));

                            int secondStart = str.indexOf(":") + 1;
                            int endIndex = str.indexOf("]");
                            String second = str.substring(secondStart, endIndex);

                            String content = str.substring(endIndex + 1);

                            LrcItem lrcItem = new LrcItem(content, false);
                            // A tag without a fraction gets 0 for ff.
                            lrcItem.setTime(Integer.valueOf(min), Integer.valueOf(second), 0);
                            lrcItemList.add(lrcItem);

                        }
                    }
                }
            }
            return lrcItemList;

        }
        return null;
    }

    /**
     * Gives one non-title item per \n-separated line with no time parsing. String.split drops
     * trailing empty strings, so an empty input still gives one empty item.
     */
    public static List<LrcItem> decode(String value) {
        String[] strings = value.split("\n");

        if (strings != null) {
            List<LrcItem> lrcItemList = new ArrayList<>();
            for (int i = 0; i < strings.length; i++) {
                String str = strings[i];
                lrcItemList.add(new LrcItem(str, false));
            }
            return lrcItemList;
        }
        return null;
    }


}
