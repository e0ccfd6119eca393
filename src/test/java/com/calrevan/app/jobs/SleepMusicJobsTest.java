package com.calrevan.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.UriUtils;
import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.BgmInfo;
import com.calrevan.app.database.AudioDraftInfoDB;
import com.calrevan.app.database.BgmInfoDB;
import com.calrevan.app.service.MainService;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.anfu_music.CreateMusicActivity;
import com.calrevan.app.ui.activity.anfu_music.SaveMusicActivity;
import com.calrevan.app.ui.activity.anfu_music.SelectLrcActivity;
import com.calrevan.app.ui.activity.anfu_music.SleepMusicActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;
import com.calrevan.audio.encode.AudioEncodeUtil;
import com.calrevan.standin.Req;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 56-70: the DIY tab and the sleep music the user makes (record, BGM, lyrics, drafts, mix, publish). */
public class SleepMusicJobsTest extends AppTestSupport {
    private static int counter;
    private String pid;

    @Test
    public void job56_diyOverviewShowsCountsAndDescriptions() {
        DeviceMainActivity main = diyTab();
        assertFalse("a count the screen never sets", main.findViewById(R.id.tv_story_draft_count).isShown());
        waitUntil(() -> "用你的声音为宝宝唱首安抚歌".equals(text(main, R.id.tv_music_desc)));
        assertEquals("用你的声音给宝宝讲个故事", text(main, R.id.tv_story_desc));
        assertEquals("0", text(main, R.id.tv_music_created_count));
        tap(main, R.id.layout_music);
        next(main, SleepMusicActivity.class);
    }

    @Test
    public void job57_myWorksPreviewOnPhone() {
        SleepMusicActivity screen = sleepMusic();
        RecyclerView list = screen.findViewById(R.id.recyclerView_1);
        tapItem(list, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_pop).getVisibility());
        assertNotNull(server.lastRequest("user-cz/get-user-anfu-music-list"));
    }

    @Test
    public void job58_setWorkAsSoothingMusic() {
        SleepMusicActivity screen = sleepMusic();
        tapItem(screen.findViewById(R.id.recyclerView_1), 0);
        press(screen, R.id.layout_pop);
        waitForDialog().findViewById(R.id.tv_message_dialog_confirm).performClick();
        waitUntil(() -> screen.findViewById(R.id.layout_pop).getVisibility() == View.GONE);
        Req cmd = server.lastRequest("user-dev/send-cmd-dev");
        assertEquals("anfu_music_id", cmd.param("type"));
        assertEquals("255", cmd.param("content"));
        assertTrue(cmd.param("url").contains("anfu_"));
        assertEquals(titles(screen.findViewById(R.id.recyclerView_1)).get(0), server.device(pid).anfuMusicName);
    }

    @Test
    public void job59_deleteMyWork() throws Exception {
        SleepMusicActivity first = sleepMusic();
        uploadWork(first, "晚安小熊");
        SleepMusicActivity screen = open(SleepMusicActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recyclerView_1);
        waitUntil(() -> itemCount(list) > 0 && titles(list).contains("晚安小熊"));
        int before = itemCount(list);
        press(screen, R.id.layout_manager_1);
        tapItem(list, titles(list).lastIndexOf("晚安小熊"));
        press(screen, R.id.btn_delete);
        idle(1000);
        waitUntil(() -> itemCount(list) == before - 1);
        assertFalse(titles(list).contains("晚安小熊"));
        assertNotNull(server.lastRequest("user-cz/del-user-anfu-music").param("user_music_id"));
    }

    @Test
    public void job60_draftsOpenForEditingAndDelete() throws Exception {
        String path = draftOnDisk();
        SleepMusicActivity screen = sleepMusic();
        RecyclerView drafts = screen.findViewById(R.id.recyclerView_2);
        waitUntil(() -> itemCount(drafts) > 0);
        int mine = draftPaths(drafts).indexOf(path);
        tapItem(drafts, mine);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateMusicActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IsEdited", false));

        press(screen, R.id.layout_manager_2);
        tapItem(drafts, mine);
        press(screen, R.id.btn_delete);
        waitUntil(() -> !draftPaths(drafts).contains(path));
        assertFalse(new File(path).exists());
        assertNull(new AudioDraftInfoDB().findByAudioPath(path));
        assertNull(new BgmInfoDB().findByBgmId("draft-bgm"));
    }

    @Test
    public void job61_recordVoiceTrackToWav() throws Exception {
        CreateMusicActivity create = createMusic();
        press(create, R.id.btn_record);
        waitUntil(() -> text(create, R.id.tv_record_duration).compareTo("00:00:30") > 0);
        idle(600);
        press(create, R.id.btn_record);
        assertEquals(create.getString(R.string.common_pause_record), text(create, R.id.tv_status));
        assertEquals(View.VISIBLE, create.findViewById(R.id.btn_complete).getVisibility());
    }

    @Test
    public void job62_previewRecording() {
        CreateMusicActivity create = createMusic();
        recordAndPause(create);
        press(create, R.id.btn_preview);
        assertFalse(create.findViewById(R.id.btn_record).isEnabled());
        waitUntil(() -> create.findViewById(R.id.btn_record).isEnabled());
    }

    @Test
    public void job63_pickBackgroundMusic() {
        CreateMusicActivity create = createMusic();
        pickBgm(create, 25);
        assertEquals(View.VISIBLE, create.findViewById(R.id.layout_bgm).getVisibility());
        assertNotNull(server.lastRequest("user-cz/get-background-music-info"));
        recordAndPause(create);
        press(create, R.id.btn_complete);
        Intent[] save = new Intent[1];
        waitUntil(() -> (save[0] = shadowOf(create).getNextStartedActivity()) != null);
        // 25 px into the wave (5 px per 100 ms at density 1)
        assertEquals(500, ((BgmInfo) save[0].getSerializableExtra("BgmInfo")).bgmStartTime);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void job64_lyricsFromLibraryOrCustomText() {
        CreateMusicActivity create = createMusic();
        pickBgm(create);
        press(create, R.id.layout_add_lrc);
        SelectLrcActivity select = next(create, SelectLrcActivity.class);
        RecyclerView tags = select.findViewById(R.id.recyclerView);
        waitUntil(() -> itemCount(tags) > 1);
        tapItem(tags, 0);
        type(select, R.id.edit_content, "月亮弯弯");
        select.getTitleBar().getChildAt(2).performClick(); // "完成" on the right of the title bar
        returnResult(create, select);
        assertEquals("月亮弯弯", text(create, R.id.tv_lrc_content));
        assertTrue("the chosen text has room", onScreenHeight(create, R.id.tv_lrc_content) > 0);

        pickLibraryLyric(create);
        assertEquals(View.VISIBLE, create.findViewById(R.id.recyclerView).getVisibility());
        assertTrue("the chosen lyrics have room", onScreenHeight(create, R.id.recyclerView) > 0);
        assertNotNull(server.lastRequest("user-cz/get-music-and-lrc-info"));
    }

    @Test
    public void job65_lyricLineAgainstOriginalSong() {
        CreateMusicActivity create = createMusic();
        pickLibraryLyric(create);
        RecyclerView lines = create.findViewById(R.id.recyclerView);
        tapItem(lines, 1);
        com.calrevan.app.ui.adapter.LrcItemAdapter adapter = (com.calrevan.app.ui.adapter.LrcItemAdapter) lines.getAdapter();
        assertEquals(1, adapter.getSelectedPosition());
        assertTrue(adapter.isPlaying());
        // a line far into the song: it plays on from that line's time
        int last = adapter.getData().size() - 1;
        tapItem(lines, last);
        int from = adapter.getItem(last).getTimePosition();
        waitUntil(() -> MyApp.getInstance().getLrcCachePlayer().getCurrentPosition() > from + 500);
    }

    @Test
    public void job66_saveDraftAndResume() throws IOException {
        CreateMusicActivity create = createMusic();
        recordAndPause(create);
        press(create, R.id.btn_save_draft);
        assertTrue(create.isFinishing());
        waitUntil(() -> !new AudioDraftInfoDB().queryAnfuDraftInfo().isEmpty());
        AudioDraftInfo draft = new AudioDraftInfoDB().queryAnfuDraftInfo().get(0);
        assertFinishedWav(draft.audioFilePath);

        Intent intent = new Intent(create, CreateMusicActivity.class).putExtra("IsEdited", true).putExtra("AudioDraftInfo", draft);
        CreateMusicActivity resumed = open(CreateMusicActivity.class, intent);
        waitUntil(() -> resumed.findViewById(R.id.btn_complete).getVisibility() == View.VISIBLE);
        assertEquals(resumed.getString(R.string.common_pause_record), text(resumed, R.id.tv_status));
    }

    @Test
    public void job67_completeGoesToSave() throws IOException {
        CreateMusicActivity create = createMusic();
        recordAndPause(create);
        press(create, R.id.btn_complete);
        SaveMusicActivity save = saveScreen(create);
        assertFinishedWav(save.getIntent().getStringExtra("RecordWavFilePath"));
        assertNotNull(new AudioDraftInfoDB().findByAudioPath(save.getIntent().getStringExtra("RecordWavFilePath")));
    }

    @Test
    public void job68_mixAuditionOnPhone() {
        CreateMusicActivity create = createMusic();
        pickBgm(create);
        recordAndPause(create);
        press(create, R.id.btn_complete);
        SaveMusicActivity save = saveScreen(create);
        ((SeekBar) save.findViewById(R.id.seekbar_bgm_volume)).setProgress(20);
        press(save, R.id.iv_preview);
        assertEquals(R.drawable.icon_btn_pause, shadowOf(((android.widget.ImageView) save.findViewById(R.id.iv_preview)).getDrawable()).getCreatedFromResId());
        assertEquals(0.2f, MyApp.getInstance().getBgmPlayer().getLastVolume(), 0.001f);
        press(save, R.id.iv_preview);
        assertEquals(R.drawable.icon_btn_play, shadowOf(((android.widget.ImageView) save.findViewById(R.id.iv_preview)).getDrawable()).getCreatedFromResId());
        assertEquals("played on the phone only", "", server.device(pid).previewUrl);
    }

    @Test
    public void job69_temporaryMixSentToDevice() throws Exception {
        CreateMusicActivity create = createMusic();
        server.setDeviceOnline(pid, true);
        BgmInfo bgm = pickBgm(create);
        recordAndPause(create);
        press(create, R.id.btn_complete);
        SaveMusicActivity save = saveScreen(create);
        hostDecodesCachedBgm(bgm.music_url);
        press(save, R.id.btn_preview_on_device);
        waitUntil(() -> "已发送到设备进行试听".equals(lastToast()));
        Req upload = server.lastRequest("user-cz/play-user-tmp-anfu-music");
        assertEquals(pid, upload.param("device_pid"));
        assertMp3(upload.file("userFile").data);
        assertTrue(server.device(pid).previewUrl.startsWith(server.serverUrl() + "files/"));
    }

    @Test
    public void job70_publishWithTitleAndCover() throws Exception {
        CreateMusicActivity create = createMusic();
        recordAndPause(create, 3000);
        press(create, R.id.btn_complete);
        SaveMusicActivity save = saveScreen(create);
        float recorded = assertFinishedWav(save.getIntent().getStringExtra("RecordWavFilePath"));
        type(save, R.id.edit_title, "晚安宝贝");
        pickCover(save);
        press(save, R.id.btn_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertTrue(save.isFinishing());
        Req upload = server.lastRequest("user-cz/upload-user-anfu-music");
        assertEquals("晚安宝贝", upload.param("title"));
        assertTrue(upload.param("header_pic").startsWith("data:image/png;base64,"));
        assertMp3(upload.file("userFile").data);
        assertAudible(upload.file("userFile").data);
        SleepMusicActivity again = open(SleepMusicActivity.class, new Intent());
        waitUntil(() -> titles(again.findViewById(R.id.recyclerView_1)).contains("晚安宝贝"));
        // listed as long as it was recorded ("mm:ss")
        RecyclerView works = again.findViewById(R.id.recyclerView_1);
        String listed = ((com.calrevan.app.bean.AnfuMusicInfo) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) works.getAdapter())
                .getData().get(titles(works).indexOf("晚安宝贝"))).duration;
        assertEquals(listed, recorded, Integer.parseInt(listed.substring(0, 2)) * 60 + Integer.parseInt(listed.substring(3)), 0.6f);
    }

    @Test
    public void rule_saveRefusesMissingTitleOrCover() throws Exception {
        CreateMusicActivity create = createMusic();
        recordAndPause(create);
        press(create, R.id.btn_complete);
        SaveMusicActivity save = saveScreen(create);
        press(save, R.id.btn_save);
        assertEquals(save.getString(R.string.please_input_create_name), lastToast());
        type(save, R.id.edit_title, "晚安宝贝");
        press(save, R.id.btn_save);
        assertEquals(save.getString(R.string.please_select_create_pic), lastToast());
        assertFalse(save.isFinishing());
    }

    @Test
    public void rule_mixTwoPcmStreamsAtTwoVolumesAndWavHeader() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File a = new File(dir, "a.wav"), b = new File(dir, "b.wav"), mixed = new File(dir, "mixed.wav");
        writeConstantWav(a, (short) 1000, 4000);
        writeConstantWav(b, (short) 2000, 3072);
        assertTrue(com.calrevan.audio.mix.AudioMixUtils.mixAudio(com.calrevan.audio.AudioInfo.createAudioFromFile(a),
                com.calrevan.audio.AudioInfo.createAudioFromFile(b), mixed, 0.5f, 0.25f));
        byte[] out = Files.readAllBytes(mixed.toPath());
        // the second stream decides the length: 3072 samples behind a 44-byte header
        assertEquals(44 + 3072 * 2, out.length);
        java.nio.ByteBuffer head = java.nio.ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
        assertEquals(36 + 3072 * 2, head.getInt(4));
        assertEquals("WAVEfmt ", new String(out, 8, 8, "US-ASCII"));
        assertEquals(1, head.getShort(20));
        assertEquals(1, head.getShort(22));
        assertEquals(44100, head.getInt(24));
        assertEquals(44100 * 2, head.getInt(28));
        assertEquals(16, head.getShort(34));
        assertEquals("data", new String(out, 36, 4, "US-ASCII"));
        assertEquals(3072 * 2, head.getInt(40));
        // 1000 at 0.5 plus 2000 at 0.25
        assertEquals(1000, head.getShort(44 + 2 * 100));
    }

    /** A user's taps are apart in time: the app drops taps closer than 500 ms (MyUtils.isFastClick). */
    static void press(Activity activity, int id) {
        idle(600);
        tap(activity, id);
    }

    // ------------------------------------------------------------------ the user's path

    /** From the start, logged in with one device: the device screen, then the DIY tab. */
    private DeviceMainActivity diyTab() {
        int uid = loginNewAccount("1390900" + String.format("%04d", ++counter));
        pid = server.addDevice();
        server.bindDevice(uid, pid);
        MySPUtils.getInstance().saveGuideHasShown(true);
        playAndroidBindingMainService();
        DeviceMainActivity main = next(open(LaunchActivity.class, new Intent()), DeviceMainActivity.class);
        press(main, R.id.layout_navi_2);
        idle(100);
        return main;
    }

    private SleepMusicActivity sleepMusic() {
        DeviceMainActivity main = diyTab();
        tap(main, R.id.layout_music);
        SleepMusicActivity screen = next(main, SleepMusicActivity.class);
        waitUntil(() -> itemCount(screen.findViewById(R.id.recyclerView_1)) > 0);
        return screen;
    }

    private CreateMusicActivity createMusic() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        micPlaysSine();
        SleepMusicActivity screen = sleepMusic();
        press(screen, R.id.layout_create);
        return next(screen, CreateMusicActivity.class);
    }

    private void recordAndPause(CreateMusicActivity create) {
        recordAndPause(create, 0);
    }

    /** The same, speaking on for that many more milliseconds (the microphone keeps the wall clock's pace). */
    private void recordAndPause(CreateMusicActivity create, long moreMillis) {
        press(create, R.id.btn_record);
        waitUntil(() -> text(create, R.id.tv_record_duration).compareTo("00:00:30") > 0);
        sleep(moreMillis);
        idle(600);
        press(create, R.id.btn_record);
        idle(600);
        sleep(1500); // a user's pause: the recording thread must still see the stop that follows
    }

    /** A finished take: RIFF, and the header counts exactly the recorded PCM that follows it; returns its seconds
     *  (16-bit mono). */
    static float assertFinishedWav(String path) throws IOException {
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        assertTrue(wav.capacity() > 44);
        assertEquals(wav.capacity() - 44, wav.getInt(40));
        return (wav.capacity() - 44) / 2f / wav.getInt(24);
    }

    private BgmInfo pickBgm(CreateMusicActivity create) {
        return pickBgm(create, 0);
    }

    /** Picks the first track; a drag of dragPx to the left on the wave moves its start point. */
    private BgmInfo pickBgm(CreateMusicActivity create, int dragPx) {
        press(create, R.id.btn_select_bgm);
        Dialog dialog = waitForDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView_2);
        waitUntil(() -> itemCount(list) > 1);
        tapItem(list, 1);
        BgmInfo picked = (BgmInfo) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(1);
        idle(600);
        if (dragPx > 0) {
            View wave = dialog.findViewById(R.id.waveview);
            waitUntil(() -> MyApp.getInstance().getBgmPlayer().getDuration() > 0);
            long t = android.os.SystemClock.uptimeMillis();
            wave.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 10, 0));
            wave.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_MOVE, 200 - dragPx, 10, 0));
            wave.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 200 - dragPx, 10, 0));
        }
        dialog.findViewById(R.id.btn_sure).performClick();
        idle(100);
        return picked;
    }

    private void pickLibraryLyric(CreateMusicActivity create) {
        press(create, R.id.layout_add_lrc);
        SelectLrcActivity select = next(create, SelectLrcActivity.class);
        waitUntil(() -> lrcPage(select) != null && lrcPage(select).getView() != null);
        RecyclerView songs = lrcPage(select).getView().findViewById(R.id.recyclerView);
        waitUntil(() -> itemCount(songs) > 0);
        tapItem(songs, 0);
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_use).performClick();
        returnResult(create, select);
    }

    private static androidx.fragment.app.Fragment lrcPage(SelectLrcActivity select) {
        for (androidx.fragment.app.Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.calrevan.app.ui.activity.anfu_music.SelectLrcFragment) return f;
        }
        return null;
    }

    /** Android hands the finished screen's result back to the one that asked for it. */
    static void returnResult(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The save screen the create screen starts; the media framework knows the recording (AudioUtils.getDuration). */
    private static SaveMusicActivity saveScreen(CreateMusicActivity create) {
        return saveScreen(create, SaveMusicActivity.class);
    }

    static <T extends Activity> T saveScreen(Activity create, Class<T> type) {
        Intent[] holder = new Intent[1];
        waitUntil(() -> (holder[0] = shadowOf(create).getNextStartedActivity()) != null);
        assertEquals(type.getName(), holder[0].getComponent().getClassName());
        hostKnowsWav(holder[0].getStringExtra("RecordWavFilePath"));
        return open(type, holder[0]);
    }

    private void pickCover(SaveMusicActivity save) throws IOException {
        press(save, R.id.layout_select_pic);
        waitForDialog().dismiss();
        // the album picker's part: one cropped, compressed PNG handed back for request 188
        File png = new File(save.getCacheDir(), "cover.png");
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setPath(png.getAbsolutePath());
        media.setCompressPath(png.getAbsolutePath());
        media.setCompressed(true);
        shadowOf(save).callOnActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(new java.util.ArrayList<>(Collections.singletonList(media))));
        waitUntil(() -> save.findViewById(R.id.iv_select_pic).getVisibility() == View.INVISIBLE);
        sleep(300);
    }

    /** A recorded draft as job 66 leaves it: the WAV in the record folder plus its rows. */
    private String draftOnDisk() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String path = MConfig.getRecordWavFilePathByNowTime(app);
        writeWav(path, 4410);
        BgmInfo bgm = new BgmInfo();
        bgm.id = "draft-bgm";
        bgm.music_url = "http://unused/";
        new BgmInfoDB().insertOrUpdate(bgm);
        AudioDraftInfo draft = new AudioDraftInfo();
        draft.type = 0;
        draft.audioFilePath = path;
        draft.bgmId = bgm.id;
        new AudioDraftInfoDB().insertOrUpdate(draft);
        return path;
    }

    private void uploadWork(Activity from, String title) throws Exception {
        File wav = new File(from.getCacheDir(), "work.wav");
        writeWav(wav.getAbsolutePath(), 8000);
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("title", title);
        boolean[] done = new boolean[1];
        com.calrevan.app.utils.http.MyHttpUtil.postFile(MConfig.SERVER_URL + "user-cz/upload-user-anfu-music", "userFile",
                wav.getName(), wav.getAbsolutePath(), params, new com.calrevan.app.utils.http.MyHttpUtil.MyHttpCallBack() {
                    @Override public void onResponse(String s) { }
                    @Override public void onFailure(Exception e) { }
                    @Override public void noNetwork() { }
                    @Override public void onComplete() { done[0] = true; }
                });
        waitUntil(() -> done[0]);
    }

    // ------------------------------------------------------------------ Android's part (the host)

    /** Android's part of bindService: the app's own MainService answers the binding. */
    static void playAndroidBindingMainService() {
        Application app = RuntimeEnvironment.getApplication();
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(app, MainService.class)));
    }

    /** The microphone: a 440 Hz sine, 44.1 kHz 16-bit mono, delivered at the pace a microphone does. */
    static void micPlaysSine() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long t;

            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                sleep(len * 1000L / 88200);
                for (int i = 0; i + 1 < len; i += 2, t++) {
                    short s = (short) (Math.sin(2 * Math.PI * 440 * t / 44100) * 6000);
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
    }

    /** The media framework's part of reading a 16-bit mono PCM WAV file: its track, and a pass-through codec. */
    static void hostKnowsWav(String path) {
        try {
            byte[] wav = Files.readAllBytes(new File(path).toPath());
            int rate = (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16;
            MediaFormat format = MediaFormat.createAudioFormat("audio/raw", rate, 1);
            format.setLong(MediaFormat.KEY_DURATION, (wav.length - 44) / 2 * 1000000L / rate);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, Arrays.copyOfRange(wav, 44, wav.length));
            ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The media framework's part of decoding the cached BGM (a 16-bit PCM WAV): its track, and a pass-through codec. */
    static void hostDecodesCachedBgm(String url) throws IOException {
        waitUntil(() -> MediaPlayerCacheUtils.getInstance().isCached(url));
        File cached = UriUtils.uri2File(Uri.parse(MediaPlayerCacheUtils.getInstance().getProxyUrl(url)));
        hostKnowsWav(cached.getAbsolutePath());
    }

    // ------------------------------------------------------------------ helpers

    static void writeWav(String path, int samples) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(AudioEncodeUtil.getWaveHeader(samples * 2L, 44100, 1, 16));
            byte[] pcm = new byte[samples * 2];
            for (int i = 0; i < samples; i++) {
                short s = (short) (Math.sin(2 * Math.PI * 440 * i / 44100) * 6000);
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            out.write(pcm);
        }
    }

    /** An MPEG audio stream: an ID3 tag or a frame sync word first, and more than one frame of data. */
    static void assertMp3(byte[] data) {
        boolean id3 = data[0] == 'I' && data[1] == 'D' && data[2] == '3';
        boolean sync = (data[0] & 0xff) == 0xff && (data[1] & 0xe0) == 0xe0;
        assertTrue("not an MP3", id3 || sync);
        assertTrue(data.length > 417);
    }

    /** The MP3 decoded (jump3r's decoder) carries sound: its samples' rms is well above silence. */
    static void assertAudible(byte[] mp3) throws IOException {
        File file = File.createTempFile("published", ".mp3");
        Files.write(file.toPath(), mp3);
        de.sciss.jump3r.lowlevel.LameDecoder decoder = new de.sciss.jump3r.lowlevel.LameDecoder(file.getAbsolutePath());
        java.nio.ByteBuffer frame = java.nio.ByteBuffer.allocate(1152 * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int n = 0;
        for (int i = 0; i < mp3.length / 100; i++, n += 1152) {
            Arrays.fill(frame.array(), (byte) 0);
            decoder.decode(frame, true); // one frame's samples at the buffer's start
            for (int j = 0; j < 1152; j++) {
                sum += Math.pow(frame.getShort(2 * j), 2);
            }
        }
        decoder.close();
        double rms = Math.sqrt(sum / n);
        assertTrue("rms " + rms, rms > 100);
    }

    /** How many pixels of the view's height are on the screen. */
    static int onScreenHeight(Activity activity, int id) {
        idle(100);
        android.graphics.Rect rect = new android.graphics.Rect();
        return activity.findViewById(id).getGlobalVisibleRect(rect) ? rect.height() : 0;
    }

    static void writeConstantWav(File file, short value, int samples) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AudioEncodeUtil.getWaveHeader(samples * 2L, 44100, 1, 16));
            byte[] pcm = new byte[samples * 2];
            for (int i = 0; i < samples; i++) {
                pcm[2 * i] = (byte) value;
                pcm[2 * i + 1] = (byte) (value >> 8);
            }
            out.write(pcm);
        }
    }

    static void tapItem(RecyclerView list, int position) {
        idle(10);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
    }

    static int itemCount(RecyclerView list) {
        return list.getAdapter() == null ? 0 : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    static List<String> titles(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            out.add(((com.calrevan.app.bean.AnfuMusicInfo) o).title);
        }
        return out;
    }

    static List<String> draftPaths(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            out.add(((com.calrevan.app.bean.AnfuMusicDraftInfo) o).filePath);
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
