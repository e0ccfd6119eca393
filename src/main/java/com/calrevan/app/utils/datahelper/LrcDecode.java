/*
 * Turns lyric text into lists of LrcItem. One method wraps each line as an untimed item. The other
 * parses LRC lines whose "[mm:ss.xx]" or "[mm:ss]" tag becomes the item's time. In that parser a
 * "[ti:" line becomes an item built with true as the second argument, "[ar:", "[al:" and "[by:"
 * lines are dropped, and lines with no time tag are dropped too. Both methods are static and share
 * no state.
 */
package com.calrevan.app.utils.datahelper;

import com.vise.log.ViseLog;
import com.calrevan.app.bean.LrcInfo;
import com.calrevan.app.bean.LrcItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcDecode {
    //纯文本歌词，按行拆分
    public static List<LrcItem> decode(String string) {
        // Splitting on "\n" alone keeps any "\r" at the end of each item. String.split never
        // returns null, so the null check below always passes. An empty input gives one empty
        // item, and trailing empty lines are dropped by split.
        String[] sentences = string.split("\n");
        if (sentences != null) {
            List<LrcItem> lrcItems = new ArrayList<>();
            for (int i = 0; i < sentences.length; i++) lrcItems.add(new LrcItem(sentences[i], false));
            return lrcItems;
        }
        return null;
    }

    //带时间戳的LRC歌词
    public static List<LrcItem> decode(LrcInfo lrcInfo) {
        // Lines are split on "\r\n", "\r" or "\n" endings. Any "\n" left in a piece is removed
        // below, so every ending style gives clean lines.
        String[] strings = lrcInfo.lrc_content.split("\r\n|\r|\n");
        if (strings != null) {
            List<LrcItem> lrcItems = new ArrayList<>();
            for (int i = 0; i < strings.length; i++) {
                String str = strings[i];
                ViseLog.e("i:" + i + " str:" + str);
                str = str.replace("\n", "");
                if (str.startsWith("[ti:")) {
                    // The title is the text between the first ':' and the last character, so
                    // "[ti:Song]" gives "Song"; this relies on the line ending in ']'.
                    String title = str.substring(str.indexOf(":") + 1, str.length() - 1);
                    lrcItems.add(new LrcItem(title, true));
                } else if (!str.startsWith("[ar:") && !str.startsWith("[al:") && !str.startsWith("[by:")) {
                    // find() searches anywhere in the line, not only at its start. The extraction
                    // below works from the first '[', ':', '.' and ']' in the whole line.
                    Pattern pattern = Pattern.compile("\\[(\\d{1,2}:\\d{1,2}\\.\\d{1,2})\\]|\\[(\\d{1,2}:\\d{1,2})\\]");//先有分钟，用":"分割，再有秒数，用"."分割
                    Matcher matcher = pattern.matcher(str);
                    boolean isSentence = matcher.find();//是否匹配带时间戳前缀的正则表达式
                    if (isSentence) {
                        // This branch is taken only when the first '.' comes before the first ']',
                        // meaning the tag has a fractional part. A '.' that appears only in the
                        // lyric text falls through to the branch without fractions.
                        if (str.indexOf(".") != -1 && str.indexOf(".") < str.indexOf("]")) {
                            int start = str.indexOf("[") + 1;
                            // The minute runs from '[' up to ':', e.g.
                            // "[01:23.45]abc" gives 1 min, 23 s, 45 hundredths, text "abc".
                            String minute = str.substring(start, str.indexOf(":", start));
                            start = str.indexOf(":") + 1;
                            String second = str.substring(start, str.indexOf("."));
                            start = str.indexOf("]");
                            // The digits between '.' and ']' are parsed as they stand, so ".4" and
                            // ".04" both give 4.
                            String hundred = str.substring(str.indexOf(".") + 1, start);
                            String sentence = str.substring(start + 1);

                            LrcItem lrcItem = new LrcItem(sentence, false);
                            lrcItem.setTime(Integer.valueOf(minute), Integer.valueOf(second), Integer.valueOf(hundred));
                            lrcItems.add(lrcItem);
                        } else {//没有. 即没有毫秒
                            int start = str.indexOf("[") + 1;
                            String minute = str.substring(start, str.indexOf(":", start));
                            start = str.indexOf(":") + 1;
                            // For "[01:23]abc" this gives minute 1, second 23, text "abc", and 0
                            // for the third time value.
                            String second = str.substring(start, str.indexOf("]"));
                            start = str.indexOf("]");
                            String sentence = str.substring(start + 1);

                            LrcItem lrcItem = new LrcItem(sentence, false);
                            lrcItem.setTime(Integer.valueOf(minute), Integer.valueOf(second), 0);
                            lrcItems.add(lrcItem);
                        }
                    }
                }
            }
            return lrcItems;
        }
        return null;
    }
}
