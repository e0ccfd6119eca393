package com.calrevan.app.jobs;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.ui.activity.Activity2;
import com.calrevan.app.ui.activity.AudioTestActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.activity.TextOneActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.test.AudioConfigActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 121-126: the test screens, started directly (nothing in the app opens them but the DIY panel). */
public class TestScreensJobsTest extends AppTestSupport {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The text of the latest toast (ToastUtils shows it in its own view). */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** A logged-in account with one bound device, as the home screen lists it. */
    private DeviceInfo accountWithDevice(String mobile) {
        int uid = loginNewAccount(mobile);
        server.bindDevice(uid, server.addDevice());
        MainActivity home = open(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil(() -> home.deviceListAdapter.getData() != null && home.deviceListAdapter.getData().size() == 1);
        DeviceInfo device = home.deviceListAdapter.getData().get(0);
        home.finish();
        return device;
    }

    @Test
    public void job121_diyTestPanelPlaysFixedTrackOnDevice() {
        DeviceInfo device = accountWithDevice("13612100001");
        MConfig.Test_APP = true;
        try {
            DeviceMainActivity main = open(DeviceMainActivity.class,
                    new Intent(app(), DeviceMainActivity.class).putExtra("DeviceInfo", device));
            tap(main, R.id.layout_navi_2);
            idle(100);
            assertTrue(main.findViewById(R.id.layout_test).isShown());

            tap(main, R.id.btn_test_1);
            waitUntil(() -> server.lastRequest("play/add-music-to-list") != null
                    && device.device_pid.equals(server.lastRequest("play/add-music-to-list").params.get("device_pid")));
            assertEquals("3", server.lastRequest("play/add-music-to-list").params.get("music_type"));
            assertEquals("4", server.lastRequest("play/add-music-to-list").params.get("music_id"));
            PlayActivity player = next(main, PlayActivity.class);
            waitUntil(() -> "小蝌蚪找妈妈".equals(((TextView) player.findViewById(R.id.tv_title)).getText().toString()));
        } finally {
            MConfig.Test_APP = false;
        }
    }

    @Test
    public void job122_pcmTestBenchChoosesAndChecksFiles() throws IOException {
        AudioTestActivity bench = open(AudioTestActivity.class, new Intent(app(), AudioTestActivity.class));
        TextView path = bench.findViewById(R.id.tv_file_path);
        assertTrue(path.getText().toString().endsWith("bg2.pcm"));

        tap(bench, R.id.btn_select_pcm);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(bench).getNextStartedActivityForResult().intent.getAction());
        idle(600);
        tap(bench, R.id.btn_play_pcm);
        waitUntil(() -> "文件不存在".equals(toastText()));

        // a file that is there plays in a loop: it starts again after its end
        File pcm = new File(path.getText().toString());
        pcm.getParentFile().mkdirs();
        Files.write(pcm.toPath(), samples(22050, (short) 2000));
        AtomicLong played = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> {
            played.addAndGet(data.length);
            sleep(data.length * 1000L / 88200); // a track plays at its own pace
        };
        ShadowAudioTrack.addAudioDataListener(ear);
        try {
            idle(600);
            tap(bench, R.id.btn_play_pcm);
            waitUntil(() -> played.get() > pcm.length());

            // a take recorded meanwhile holds the microphone's samples plus the playing file's
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                    sleep(len * 1000L / 88200);
                    System.arraycopy(samples(len / 2, (short) 1000), 0, buf, off, len);
                    return len;
                }
            });
            idle(600);
            tap(bench, R.id.btn_record_start);
            sleep(500);
            idle(600);
            tap(bench, R.id.btn_stop_record);
            waitUntil(() -> path.getText().toString().endsWith(".wav"));
            ByteBuffer take = ByteBuffer.wrap(Files.readAllBytes(new File(path.getText().toString()).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            int mixed = 0;
            for (int i = 44; i + 1 < take.limit(); i += 2) {
                short sample = take.getShort(i);
                assertTrue("sample " + sample, sample == 3000 || sample == 1000);
                if (sample == 3000) mixed++;
            }
            assertTrue(mixed + " of " + (take.limit() - 44) / 2, mixed > (take.limit() - 44) / 4); // more than half the samples
        } finally {
            idle(600);
            tap(bench, R.id.btn_stop_pcm);
            ShadowAudioTrack.removeAudioDataListener(ear);
        }
    }

    private static byte[] samples(int count, short value) {
        ByteBuffer out = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (out.hasRemaining()) out.putShort(value);
        return out.array();
    }

    @Test
    public void job123_fixedUrlPlayerLoadsTestTrack() throws ReflectiveOperationException {
        String before = MConfig.TEST_mp3Url_2;
        MConfig.TEST_mp3Url_2 = server.serverUrl() + "media/test123.mp3";
        try {
            ActivityController<TextOneActivity> screen =
                    Robolectric.buildActivity(TextOneActivity.class, new Intent(app(), TextOneActivity.class)).setup();
            waitUntil(() -> server.lastRequest("media/test123.mp3") != null);
            assertFalse(screen.get().isFinishing());
            // leaving the screen releases its player
            Field track = TextOneActivity.class.getDeclaredField("myMusicPlayer");
            track.setAccessible(true);
            Field exo = MyMusicPlayer.class.getDeclaredField("player");
            exo.setAccessible(true);
            MyMusicPlayer music = (MyMusicPlayer) track.get(screen.get());
            assertNotNull(exo.get(music));
            screen.pause().stop().destroy();
            assertNull(exo.get(music));
        } finally {
            MConfig.TEST_mp3Url_2 = before;
        }
    }

    @Test
    public void job124_audioConfigFieldsReadOnPause() {
        ActivityController<AudioConfigActivity> screen =
                Robolectric.buildActivity(AudioConfigActivity.class, new Intent(app(), AudioConfigActivity.class)).setup();
        type(screen.get(), R.id.edit_samplerate, "16000");
        screen.pause().resume();
        assertEquals("16000", ((EditText) screen.get().findViewById(R.id.edit_samplerate)).getText().toString());
        assertEquals("", ((EditText) screen.get().findViewById(R.id.edit_bitrate)).getText().toString());
    }

    @Test
    public void job125_blankScreenLogsItsIntent() {
        Activity2 blank = open(Activity2.class, new Intent(app(), Activity2.class).putExtra("k", "v"));
        assertFalse(blank.isFinishing());
        assertEquals("v", blank.getIntent().getStringExtra("k"));
    }

    @Test
    public void job126_headTapAsksDevicePlayState() {
        DeviceInfo device = new DeviceInfo();
        device.device_pid = server.addDevice();
        server.bindDevice(loginNewAccount("13612600001"), device.device_pid);
        MyApp.getInstance().currentDevice = device;
        MyApp.getInstance().bindService();
        waitUntil(() -> MyApp.getInstance().mainService != null);

        com.calrevan.app.ui.activity.story.PlayActivity probe = open(com.calrevan.app.ui.activity.story.PlayActivity.class,
                new Intent(app(), com.calrevan.app.ui.activity.story.PlayActivity.class));
        tap(probe, R.id.iv_head);
        waitUntil(() -> server.lastRequest("play/get-play-status") != null
                && device.device_pid.equals(server.lastRequest("play/get-play-status").params.get("device_pid")));
        probe.finish();
    }
}
