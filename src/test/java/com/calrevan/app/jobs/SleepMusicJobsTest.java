package com.calrevan.app.jobs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.R;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.anfu_music.SleepMusicActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.service.MainService;
import com.calrevan.app.utils.MySPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 56-70: the DIY tab and the sleep music the user makes (record, BGM, lyrics, drafts, mix, publish). */
public class SleepMusicJobsTest extends AppTestSupport {
    private static int counter;

    /** From the start, logged in with one device: the device screen, then the DIY tab. */
    private DeviceMainActivity diyTab() {
        int uid = loginNewAccount("1390900" + String.format("%04d", ++counter));
        server.bindDevice(uid, server.addDevice());
        MySPUtils.getInstance().saveGuideHasShown(true);
        playAndroidBindingMainService();
        DeviceMainActivity main = next(open(LaunchActivity.class, new Intent()), DeviceMainActivity.class);
        tap(main, R.id.layout_navi_2);
        idle(100);
        return main;
    }

    @Test
    public void job56_diyOverviewShowsCountsAndDescriptions() {
        DeviceMainActivity main = diyTab();
        waitUntil(() -> "用你的声音为宝宝唱首安抚歌".equals(text(main, R.id.tv_music_desc)));
        assertEquals("用你的声音给宝宝讲个故事", text(main, R.id.tv_story_desc));
        assertNotNull(server.lastRequest("user/get-qinsheng-info"));
        tap(main, R.id.layout_music);
        next(main, SleepMusicActivity.class);
    }

    /** Android's part of bindService: the app's own MainService answers the binding. */
    private static void playAndroidBindingMainService() {
        Application app = RuntimeEnvironment.getApplication();
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(app, MainService.class)));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
