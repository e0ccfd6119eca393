package com.calrevan.app.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.widget.floating.FloatingView;
import com.google.android.exoplayer2.Player;
import com.calrevan.standin.Model.Track;
import com.calrevan.standin.Req;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 37 and 46-55: the player (PlayActivity, PlayManager in MainService, its dialogs) against the device. */
public class PlayJobsTest extends DeviceHomeSupport {
    private static final String STATUS = "play/change-play-status", CHANGE = "play/change-status";
    private PlayActivity player;
    private ActivityController<PlayActivity> playerController;

    /** From the device home, the player opens with the device's list as a new queue (as the story screen opens it). */
    private PlayActivity openPlayer() {
        openHome();
        return openPlayer(false);
    }

    private PlayActivity openPlayer(boolean yellow) {
        // repeat-one keeps the phone player on its track
        device().playrepeattype = 2;
        Intent intent = new Intent(home, PlayActivity.class).putExtra("AddMusicToPlayList", true)
                .putExtra("PlayStyleYellow", yellow);
        playerController = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        player = playerController.get();
        waitUntil(() -> pm().playStateInfo != null && pm().playStateInfo.playstatus == 1 && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        return player;
    }

    @After
    public void closePlayer() {
        if (player != null) {
            player.finish();
        }
        // the phone's player would go on playing its track on its own thread through later tests
        if (MyApp.getInstance().mainService != null && pm() != null && pm().musicPlayer != null && exo() != null) {
            exo().release();
        }
    }

    private static PlayManager pm() {
        return MyApp.getInstance().mainService.playManager;
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The phone's ExoPlayer behind MyMusicPlayer. */
    private static Player exo() {
        try {
            Field f = MyMusicPlayer.class.getDeclaredField("player");
            f.setAccessible(true);
            return (Player) f.get(pm().musicPlayer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The title of the track the device is at. */
    private String deviceTitle() {
        return device().list.tracks.get(device().current).title;
    }

    private void tapAndWait(String path, int id) {
        send(path, () -> view(id).performClick());
    }

    @Test
    public void job46_openWithNewQueue() {
        openPlayer();
        assertEquals(pid, sent("play/get-play-list", "device_pid"));
        assertEquals(pid, sent("play/get-play-status", "device_pid"));
        assertEquals("1", sent(STATUS, "playstatus"));
        assertEquals(deviceTitle(), text(R.id.tv_title));
        // the state is set on the reply's thread before the player's start is posted to it
        waitUntil(() -> exo().getPlayWhenReady());
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals("共" + device().list.tracks.size() + "集", ((TextView) list.findViewById(R.id.tv_fragment_2)).getText().toString());
    }

    @Test
    public void job47_playPauseResume() {
        openPlayer();
        tapAndWait(STATUS, R.id.btn_play);
        assertEquals(2, pm().playStateInfo.playstatus);
        assertEquals(2, device().playstatus);
        assertFalse(exo().getPlayWhenReady());
        tapAndWait(STATUS, R.id.btn_play);
        assertEquals("3", sent(STATUS, "playstatus"));
        assertEquals(3, pm().playStateInfo.playstatus);
        waitUntil(() -> exo().getPlayWhenReady()); // posted to the player after the state is set
        tapAndWait(STATUS, R.id.btn_play);
        assertEquals("2", sent(STATUS, "playstatus"));
    }

    @Test
    public void job48_previousNextAndEndOfList() {
        openPlayer();
        tapAndWait("play/get-next-music", R.id.btn_next);
        assertEquals("next", sent("play/get-next-music", "next_pre"));
        assertEquals(1, device().current);
        waitUntil(() -> deviceTitle().equals(text(R.id.tv_title)));
        tapAndWait("play/get-next-music", R.id.btn_previous);
        assertEquals(0, device().current);
        waitUntil(() -> deviceTitle().equals(text(R.id.tv_title)));
        tapAndWait("play/get-next-music", R.id.btn_previous);
        assertEquals("已经是第一首了", lastToast());
        assertEquals(0, device().current);
    }

    @Test
    public void job49_seekOnPhone() {
        openPlayer();
        waitUntil(() -> pm().musicPlayer.getDuration() > 0);
        tapAndWait(STATUS, R.id.btn_play); // paused: a seek also starts playing again
        SeekBar bar = (SeekBar) view(R.id.seekbar_progress);
        assertTrue(bar.isEnabled());
        bar.setProgress(bar.getMax() / 2);
        long[] position = new long[1];
        send(STATUS, () -> {
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            position[0] = exo().getCurrentPosition();
        });
        assertEquals(pm().musicPlayer.getDuration() / 2, position[0], 100);
        assertEquals("1", sent(STATUS, "playstatus"));
    }

    @Test
    public void job50_repeatModeCycle() {
        openPlayer();
        assertEquals(2, pm().playStateInfo.playrepeattype);
        String[] tips = {"已切换成顺序播放", "已切换成随机播放", "已切换成单次播放", "已切换成单曲循环"};
        for (int i = 0; i < 4; i++) {
            tapAndWait(CHANGE, R.id.iv_queue);
            int type = (2 + i) % 4 + 1;
            assertEquals("" + type, sent(CHANGE, "playrepeattype"));
            assertEquals(type, device().playrepeattype);
            waitUntil(() -> pm().playStateInfo.playrepeattype == type);
            String tip = tips[i];
            waitUntil(() -> ShadowToast.getLatestToast() != null
                    && tip.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString()));
        }
    }

    @Test
    public void job51_sleepTimerCountdown() {
        openPlayer();
        assertEquals("定时关闭", text(R.id.tv_clock));
        idle(600);
        view(R.id.layout_clock).performClick();
        Dialog clock = waitForDialog();
        clock.findViewById(R.id.layout_1).performClick();
        send(CHANGE, () -> clock.findViewById(R.id.btn_confirm).performClick());
        assertEquals("10", sent(CHANGE, "lefttime"));
        assertEquals("1", sent(CHANGE, "lefttype"));
        waitUntil(() -> "10:00".equals(text(R.id.tv_clock)));
        sleep(1100);
        waitUntil(() -> "09:59".equals(text(R.id.tv_clock)) || "09:58".equals(text(R.id.tv_clock)));
    }

    @Test
    public void job52_phoneAndDevicePlayback() {
        openPlayer();
        assertEquals("设备播放", text(R.id.tv_playtype));
        tapAndWait(STATUS, R.id.layout_playtype);
        assertEquals("2", sent(STATUS, "playtype"));
        assertEquals(2, device().playtype);
        assertEquals("手机播放", text(R.id.tv_playtype));
        assertEquals(View.VISIBLE, view(R.id.layout_volume).getVisibility());
        assertFalse(view(R.id.seekbar_progress).isEnabled());
        assertEquals(0f, exo().getVolume(), 0.001f);
        // paused on the device, the switch to the phone plays there and the player shows it playing
        tapAndWait(STATUS, R.id.btn_play);
        assertEquals(2, device().playstatus);
        tapAndWait(STATUS, R.id.layout_playtype);
        assertEquals(1, device().playtype);
        waitUntil(() -> exo().getPlayWhenReady()); // posted to the player after the state is set
        assertEquals(1, pm().playStateInfo.playstatus);
        assertEquals(R.drawable.icon_play_pause, shadowOf(((ImageView) view(R.id.btn_play)).getDrawable()).getCreatedFromResId());
        waitUntil(() -> "playoperate".equals(sent(CMD, "type")) && "0".equals(sent(CMD, "content")));
        assertEquals("设备播放", text(R.id.tv_playtype));
        assertTrue(view(R.id.seekbar_progress).isEnabled());
        assertEquals(1f, exo().getVolume(), 0.001f);
        // the device's stop leaves the session playing on the phone (what get-play-status reports)
        assertEquals(1, device().playstatus);
    }

    @Test
    public void job53_deviceVolume() {
        openPlayer();
        tapAndWait(STATUS, R.id.layout_playtype);
        idle(600);
        view(R.id.layout_volume).performClick();
        Dialog dialog = waitForDialog();
        SeekBar bar = dialog.findViewById(R.id.seekbar_volume);
        assertEquals(50, bar.getProgress());
        bar.setProgress(70);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitUntil(() -> pm().playStateInfo.other_volume == 70);
        assertEquals("other_volume", sent(CMD, "type"));
        assertEquals(70, device().otherVolume);
    }

    @Test
    public void job54_playlistJumpToTrack() {
        openPlayer();
        idle(600);
        view(R.id.iv_list).performClick();
        Dialog dialog = waitForDialog();
        Track third = device().list.tracks.get(2);
        send("play/add-music-to-list", () -> row(dialog, 2).performClick());
        assertEquals(third.musicId, sent("play/add-music-to-list", "music_id"));
        assertEquals(2, device().current);
        waitUntil(() -> third.title.equals(text(R.id.tv_title)));
    }

    @Test
    public void job54_catalogueListJump() {
        openHome();
        // a catalogue album put on the device's list, as the KouDai screens do before they open the player
        otherUserCalls(uid, "user-koudai/add-audio-to-playlist", "work_id", "gf01", "current_audio_id", "gf01_1",
                "audio_info", "[{\"audio_id\":\"gf01_1\",\"play_url\":\"" + server.serverUrl() + "media/gf_gf01_1.wav\"},"
                        + "{\"audio_id\":\"gf01_2\",\"play_url\":\"" + server.serverUrl() + "media/gf_gf01_2.wav\"}]");
        openPlayer(true);
        assertEquals("摇啊摇", text(R.id.tv_title));
        idle(600);
        view(R.id.iv_list).performClick();
        Dialog dialog = waitForDialog();
        send("user-koudai/set-audio-to-currentplay", () -> row(dialog, 1).performClick());
        assertEquals("gf01", sent("user-koudai/set-audio-to-currentplay", "work_id"));
        assertEquals("gf01_2", sent("user-koudai/set-audio-to-currentplay", "current_audio_id"));
        waitUntil(() -> "月亮船".equals(text(R.id.tv_title)));
    }

    private static View row(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void job55_syncWithDevicePushes() {
        openPlayer();
        tapAndWait(STATUS, R.id.layout_playtype);
        int other = secondMember();
        // the other family member pauses the device: deviceplaystatus reaches this phone
        otherUserCalls(other, STATUS, "playtype", "2", "playstatus", "2");
        waitUntil(() -> pm().playStateInfo.playstatus == 0);
        otherUserCalls(other, STATUS, "playtype", "2", "playstatus", "1");
        waitUntil(() -> pm().playStateInfo.playstatus == 1);
        // and moves it to the next track: the push carries the track
        otherUserCalls(other, "play/get-next-music", "playtype", "2", "next_pre", "next");
        waitUntil(() -> deviceTitle().equals(text(R.id.tv_title)));
        // soothing on the device pauses the device's playback
        otherUserCalls(other, CMD, "type", "anfu_control", "content", "111");
        waitUntil(() -> pm().playStateInfo.playstatus == 2);
        // offline pauses; back online refetches the state after 2 s
        server.setDeviceOnline(pid, false);
        waitUntil(() -> pm().playStateInfo.playstatus == 0);
        Req status = server.lastRequest("play/get-play-status");
        server.setDeviceOnline(pid, true);
        waitUntil(() -> server.lastRequest("play/get-play-status") != status && pm().playStateInfo.playstatus == 2);
        // the app goes to the background and comes back: list and state are fetched again
        launch.pause().stop();
        homeController.pause().stop();
        playerController.pause().stop();
        Req list = server.lastRequest("play/get-play-list"), state = server.lastRequest("play/get-play-status");
        playerController.start().resume();
        waitUntil(() -> server.lastRequest("play/get-play-list") != list && server.lastRequest("play/get-play-status") != state);
    }

    /** PlayManager at the end of a phone track: repeat-one restarts, sequential fetches the next, single stops (0 -> play sends 1). */
    @Test
    public void playManager_endOfTrackByRepeatMode() {
        openPlayer();
        String first = deviceTitle();
        idle(1500);
        assertEquals(1, pm().playStateInfo.playstatus);
        assertEquals(first, text(R.id.tv_title));
        Req before = server.lastRequest("play/get-next-music");
        tapAndWait(CHANGE, R.id.iv_queue); // 3: sequential
        dragToEnd();
        waitUntil(() -> server.lastRequest("play/get-next-music") != before && device().current >= 1);
        assertEquals("next", sent("play/get-next-music", "next_pre"));
        tapAndWait(CHANGE, R.id.iv_queue); // 4: shuffle
        tapAndWait(CHANGE, R.id.iv_queue); // 1: single
        dragToEnd();
        waitUntil(() -> pm().playStateInfo.playstatus == 0);
        tapAndWait(STATUS, R.id.btn_play);
        assertEquals("1", sent(STATUS, "playstatus"));
    }

    /** The user drags the progress bar to the end of the track the phone plays. */
    private void dragToEnd() {
        waitUntil(() -> pm().musicPlayer.getDuration() > 0);
        SeekBar bar = (SeekBar) view(R.id.seekbar_progress);
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void job37_floatingBallOpensPlayer() {
        openPlayer();
        // the device home shows the ball (MyActivity); a tap opens the player in the list's style (is_koudai 0)
        FloatingView ball = findBall(home.findViewById(android.R.id.content));
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("PlayStyleYellow", true));
    }

    private static FloatingView findBall(View v) {
        if (v instanceof FloatingView) return (FloatingView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                FloatingView f = findBall(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
