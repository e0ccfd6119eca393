package com.calrevan.app.utils.datahelper;

import com.calrevan.app.bean.LrcInfo;
import com.calrevan.app.bean.LrcItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LrcDecodeTest {

    @Test
    public void timedLyricsGiveTitleAndLinesWithTheirPositions() {
        LrcInfo info = new LrcInfo();
        info.lrc_content = "[ti:Moon]\r\n[ar:Someone]\r\n[00:12.50]first line\r\n[01:03]second line\r\nno tag";
        List<LrcItem> items = LrcDecode.decode(info);

        assertEquals(3, items.size());
        assertEquals("Moon", items.get(0).getContent());
        assertEquals(LrcItem.ViewType_Title, items.get(0).getItemType());
        assertEquals("first line", items.get(1).getContent());
        assertEquals(12500, items.get(1).getTimePosition());
        assertEquals(63000, items.get(2).getTimePosition());
        assertTrue(items.get(2).isHaveTimeFlag());
    }

    @Test
    public void newlineEndingsAndOneDigitMinutesKeepEveryTimedLine() {
        LrcInfo info = new LrcInfo();
        info.lrc_content = "[ti:Moon]\n[0:12.50]first line\n[1:03]second line";
        List<LrcItem> items = LrcDecode.decode(info);

        assertEquals(3, items.size());
        assertEquals(12500, items.get(1).getTimePosition());
        assertEquals("second line", items.get(2).getContent());
        assertEquals(63000, items.get(2).getTimePosition());
    }

    @Test
    public void plainTextGivesOneUntimedLinePerLine() {
        List<LrcItem> items = LrcDecode.decode("one\ntwo");
        assertEquals(2, items.size());
        assertEquals("two", items.get(1).getContent());
        assertFalse(items.get(0).isHaveTimeFlag());
        assertEquals(LrcItem.ViewType_Content, items.get(0).getItemType());
    }
}
