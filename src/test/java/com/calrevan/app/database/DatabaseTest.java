package com.calrevan.app.database;

import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.BgmInfo;
import com.calrevan.app.bean.SearchHistory;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.bean.WifiPwdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The ObjectBox store that MyApp builds from MyObjectBox, through the app's *DB classes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void clear() {
        BoxStoreInstance.getInstance().getBoxStore().removeAllObjects();
    }

    @Test
    public void wifiPasswordIsFoundBySsidAndUpdatedInPlace() {
        WifiPwdDB db = new WifiPwdDB();
        WifiPwdInfo info = new WifiPwdInfo();
        info.ssid = "home";
        info.pwd = "first";
        db.insertOrUpdate(info);
        info.pwd = "second";
        db.insertOrUpdate(info);

        assertEquals("second", db.findBySSID("home").pwd);
        assertEquals(1, db.getBox().count());
        assertNull(db.findBySSID("other"));
    }

    @Test
    public void unreadMessagesAreKeptOncePerMsgidAndDeletedByDevice() {
        UnreadChatMsgDB db = new UnreadChatMsgDB();
        db.insertOrUpdate(unread("dev1", "m1"));
        db.insertOrUpdate(unread("dev1", "m1"));
        db.insertOrUpdate(unread("dev1", "m2"));
        db.insertOrUpdate(unread("dev2", "m3"));

        assertEquals(2, db.findByDevicePid("dev1").size());
        assertEquals(1, db.findExceptDevicePid("dev1").size());
        db.deleteByMsgid("m2");
        assertEquals(1, db.findByDevicePid("dev1").size());
        db.deleteByDevicePid("dev1");
        assertEquals(0, db.findByDevicePid("dev1").size());
        assertEquals(1, db.queryAll().size());
    }

    @Test
    public void draftsAreSplitByTypeAndBgmIsInsertedOnce() {
        AudioDraftInfoDB drafts = new AudioDraftInfoDB();
        drafts.insertOrUpdate(draft(0, "/a.wav"));
        drafts.insertOrUpdate(draft(1, "/b.wav"));
        assertEquals(1, drafts.queryAnfuDraftInfo().size());
        assertEquals("/b.wav", drafts.queryStoryDraftInfo().get(0).audioFilePath);
        drafts.delete(drafts.findByAudioPath("/a.wav"));
        assertEquals(0, drafts.queryAnfuDraftInfo().size());

        BgmInfoDB bgms = new BgmInfoDB();
        BgmInfo bgm = new BgmInfo();
        bgm.id = "7";
        bgm.title = "rain";
        bgms.insertOrUpdate(bgm);
        BgmInfo again = new BgmInfo();
        again.id = "7";
        again.title = "changed";
        bgms.insertOrUpdate(again);
        assertEquals("rain", bgms.findByBgmId("7").title);
        assertEquals(1, bgms.queryAll().size());
    }

    @Test
    public void searchHistoryGivesTheNineNewest() {
        SearchHistoryDB db = new SearchHistoryDB();
        for (int i = 0; i < 12; i++) {
            SearchHistory history = new SearchHistory();
            history.content = "word" + i;
            history.lastUseTimeMillion = 1000 + i;
            db.insertOrUpdate(history);
        }
        assertEquals(9, db.queryLastNines().size());
        assertEquals("word11", db.queryLastNines().get(0).content);
        assertEquals(1003, db.queryByContent("word3").lastUseTimeMillion);
    }

    private static UnreadChatMsgInfo unread(String devicePid, String msgid) {
        UnreadChatMsgInfo info = new UnreadChatMsgInfo();
        info.device_pid = devicePid;
        info.msgid = msgid;
        return info;
    }

    private static AudioDraftInfo draft(int type, String path) {
        AudioDraftInfo info = new AudioDraftInfo();
        info.type = type;
        info.audioFilePath = path;
        return info;
    }
}
