package com.calrevan.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.R;
import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.BgmInfo;
import com.calrevan.app.bean.StoryDraftInfo;
import com.calrevan.app.bean.StoryInfo;
import com.calrevan.app.database.AudioDraftInfoDB;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.story.CreateStoryActivity;
import com.calrevan.app.ui.activity.story.SaveStoryActivity;
import com.calrevan.app.ui.activity.story.SelectStoryTextActivity;
import com.calrevan.app.ui.activity.story.StoryActivity;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.standin.Req;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.calrevan.app.jobs.SleepMusicJobsTest.hostDecodesCachedBgm;
import static com.calrevan.app.jobs.SleepMusicJobsTest.itemCount;
import static com.calrevan.app.jobs.SleepMusicJobsTest.press;
import static com.calrevan.app.jobs.SleepMusicJobsTest.returnResult;
import static com.calrevan.app.jobs.SleepMusicJobsTest.assertFinishedWav;
import static com.calrevan.app.jobs.SleepMusicJobsTest.saveScreen;
import static com.calrevan.app.jobs.SleepMusicJobsTest.tapItem;
import static com.calrevan.app.jobs.SleepMusicJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 71-79: the user's stories (browse, play on the device, delete, drafts, record, text, audition, publish). */
public class StoryJobsTest extends AppTestSupport {
    private static int counter;
    private String pid;
    private DeviceMainActivity main;

    @Test
    public void job71_myStoriesPreviewOnPhone() {
        StoryActivity screen = stories();
        tapItem(screen.findViewById(R.id.recyclerView_1), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_pop).getVisibility());
        assertNotNull(server.lastRequest("user-cz-story/get-my-story"));
    }

    @Test
    public void job72_playStoryOnDevice() {
        StoryActivity screen = stories();
        tapItem(screen.findViewById(R.id.recyclerView_1), 0);
        press(screen, R.id.layout_pop);
        Intent play = waitForStart(screen);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("AddMusicToPlayList", false));
        Req add = server.lastRequest("play/add-music-to-list");
        assertEquals("3", add.param("music_type"));
        assertEquals(pid, add.param("device_pid"));
    }

    @Test
    public void job73_deleteStory() throws Exception {
        StoryActivity first = stories();
        publishStory(first, "小熊过河");
        StoryActivity screen = open(StoryActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recyclerView_1);
        waitUntil(() -> titles(list).contains("小熊过河"));
        press(screen, R.id.layout_manager_1);
        tapItem(list, titles(list).indexOf("小熊过河"));
        press(screen, R.id.btn_delete);
        waitUntil(() -> !titles(list).contains("小熊过河"));
        assertTrue(server.lastRequest("user-cz-story/del-user-story").param("delinfo").contains("user_story_id"));
    }

    @Test
    public void job74_storyDraftsOpenAndDelete() {
        CreateStoryActivity create = createStory();
        recordAndPause(create);
        press(create, R.id.btn_save_draft);
        waitUntil(() -> !new AudioDraftInfoDB().queryStoryDraftInfo().isEmpty());
        String path = new AudioDraftInfoDB().queryStoryDraftInfo().get(0).audioFilePath;

        StoryActivity screen = open(StoryActivity.class, new Intent());
        RecyclerView drafts = screen.findViewById(R.id.recyclerView_2);
        waitUntil(() -> draftPaths(drafts).contains(path));
        tapItem(drafts, draftPaths(drafts).indexOf(path));
        Intent edit = waitForStart(screen);
        assertEquals(CreateStoryActivity.class.getName(), edit.getComponent().getClassName());
        // the reopened draft records on into the story folder: the DIY tab's music drafts stay as they were
        String musicDrafts = musicDraftCount();
        CreateStoryActivity again = open(CreateStoryActivity.class, edit);
        waitUntil(() -> again.getString(R.string.common_pause_record).equals(text(again, R.id.tv_status)));
        recordAndPause(again, 1000);
        assertEquals(musicDrafts, musicDraftCount());
        press(screen, R.id.layout_manager_2);
        tapItem(drafts, draftPaths(drafts).indexOf(path));
        press(screen, R.id.btn_delete);
        waitUntil(() -> !draftPaths(drafts).contains(path));
        assertFalse(new File(path).exists());
        assertTrue(new AudioDraftInfoDB().findByAudioPath(path) == null);
    }

    @Test
    public void job75_recordStoryWithBackgroundMusic() throws IOException {
        CreateStoryActivity create = createStory();
        pickBgm(create);
        assertNotNull(server.lastRequest("user-cz-story/get-background-story-info"));
        recordAndPause(create);
        assertEquals(create.getString(R.string.common_pause_record), text(create, R.id.tv_status));
        press(create, R.id.btn_complete);
        assertFinishedWav(saveScreen(create, SaveStoryActivity.class).getIntent().getStringExtra("RecordWavFilePath"));
    }

    @Test
    public void job76_storyTextToRead() {
        CreateStoryActivity create = createStory();
        press(create, R.id.layout_add_lrc);
        SelectStoryTextActivity select = next(create, SelectStoryTextActivity.class);
        type(select, R.id.edit_content, "从前有座山");
        select.getTitleBar().getChildAt(2).performClick(); // "完成" on the right of the title bar
        returnResult(create, select);
        assertEquals("从前有座山", text(create, R.id.tv_lrc_content));
    }

    @Test
    public void job77_auditionMixOnPhoneAndDevice() throws Exception {
        CreateStoryActivity create = createStory();
        server.setDeviceOnline(pid, true);
        BgmInfo bgm = pickBgm(create);
        recordAndPause(create);
        press(create, R.id.btn_complete);
        SaveStoryActivity save = saveScreen(create, SaveStoryActivity.class);
        press(save, R.id.iv_preview);
        assertEquals(R.drawable.icon_btn_pause, shadowOf(((android.widget.ImageView) save.findViewById(R.id.iv_preview)).getDrawable()).getCreatedFromResId());
        press(save, R.id.iv_preview);
        hostDecodesCachedBgm(bgm.music_url);
        press(save, R.id.btn_preview_on_device);
        waitUntil(() -> "已发送到设备进行试听".equals(lastToast()));
        Req upload = server.lastRequest("user-cz-story/play-user-tmp-story");
        assertEquals(pid, upload.param("device_pid"));
        SleepMusicJobsTest.assertMp3(upload.file("userFile").data);
    }

    @Test
    public void job78_publishStory() throws Exception {
        StoryActivity screen = stories();
        float recorded = publishStory(screen, "小猪盖房", 3000);
        Req upload = server.lastRequest("user-cz-story/upload-user-story");
        assertEquals("小猪盖房", upload.param("story_title"));
        assertTrue(upload.param("story_header").startsWith("data:image/png;base64,"));
        assertEquals("0", upload.param("user_story_id"));
        SleepMusicJobsTest.assertMp3(upload.file("userFile").data);
        SleepMusicJobsTest.assertAudible(upload.file("userFile").data);
        StoryActivity again = open(StoryActivity.class, new Intent());
        waitUntil(() -> titles(again.findViewById(R.id.recyclerView_1)).contains("小猪盖房"));
        // listed as long as it was recorded (ms)
        RecyclerView works = again.findViewById(R.id.recyclerView_1);
        String listed = ((StoryInfo) ((BaseQuickAdapter<?, ?>) works.getAdapter()).getData().get(titles(works).indexOf("小猪盖房"))).duration;
        assertEquals(listed, recorded, Integer.parseInt(listed) / 1000f, 0.6f);
    }

    @Test
    public void job79_backToDraftFromSaveScreen() {
        CreateStoryActivity create = createStory();
        recordAndPause(create);
        press(create, R.id.btn_complete);
        SaveStoryActivity save = saveScreen(create, SaveStoryActivity.class);
        save.getTitleBar().getChildAt(0).performClick(); // the back icon on the left of the title bar
        assertTrue(save.isFinishing());
        Intent edit = waitForStart(save);
        assertEquals(CreateStoryActivity.class.getName(), edit.getComponent().getClassName());
        AudioDraftInfo draft = (AudioDraftInfo) edit.getSerializableExtra("AudioDraftInfo");
        assertEquals(1, draft.type);
        assertEquals(save.getIntent().getStringExtra("RecordWavFilePath"), draft.audioFilePath);
    }

    // ------------------------------------------------------------------ the user's path

    private StoryActivity stories() {
        int uid = loginNewAccount("1390901" + String.format("%04d", ++counter));
        pid = server.addDevice();
        server.bindDevice(uid, pid);
        MySPUtils.getInstance().saveGuideHasShown(true);
        SleepMusicJobsTest.playAndroidBindingMainService();
        main = next(open(LaunchActivity.class, new Intent()), DeviceMainActivity.class);
        press(main, R.id.layout_navi_2);
        press(main, R.id.layout_story);
        StoryActivity screen = next(main, StoryActivity.class);
        waitUntil(() -> itemCount(screen.findViewById(R.id.recyclerView_1)) > 0);
        return screen;
    }

    /** The DIY tab's music-draft count, as shown when the user comes back to the tab. */
    private String musicDraftCount() {
        press(main, R.id.layout_navi_1);
        press(main, R.id.layout_navi_2);
        return text(main, R.id.tv_music_draft_count);
    }

    private CreateStoryActivity createStory() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SleepMusicJobsTest.micPlaysSine();
        StoryActivity screen = stories();
        press(screen, R.id.layout_create);
        return next(screen, CreateStoryActivity.class);
    }

    private void recordAndPause(CreateStoryActivity create) {
        recordAndPause(create, 0);
    }

    /** The same, speaking on for that many more milliseconds (the microphone keeps the wall clock's pace). */
    private void recordAndPause(CreateStoryActivity create, long moreMillis) {
        press(create, R.id.btn_record);
        waitUntil(() -> text(create, R.id.tv_record_duration).compareTo("00:00:30") > 0);
        sleep(moreMillis);
        press(create, R.id.btn_record);
        idle(600);
        sleep(1500); // a user's pause: the recording thread must still see the stop that follows
    }

    private BgmInfo pickBgm(CreateStoryActivity create) {
        press(create, R.id.btn_select_bgm);
        Dialog dialog = waitForDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView_2);
        waitUntil(() -> itemCount(list) > 1);
        tapItem(list, 1);
        BgmInfo picked = (BgmInfo) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(1);
        idle(600);
        dialog.findViewById(R.id.btn_sure).performClick();
        idle(100);
        return picked;
    }

    /** Records a short story and publishes it from the save screen with a title and an album cover. */
    private void publishStory(Activity stories, String title) throws Exception {
        publishStory(stories, title, 0);
    }

    /** The same, speaking moreMillis longer; returns the recording's length in seconds. */
    private float publishStory(Activity stories, String title, long moreMillis) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SleepMusicJobsTest.micPlaysSine();
        press(stories, R.id.layout_create);
        CreateStoryActivity create = next(stories, CreateStoryActivity.class);
        recordAndPause(create, moreMillis);
        press(create, R.id.btn_complete);
        SaveStoryActivity save = saveScreen(create, SaveStoryActivity.class);
        float recorded = assertFinishedWav(save.getIntent().getStringExtra("RecordWavFilePath"));
        type(save, R.id.edit_title, title);
        press(save, R.id.layout_select_pic);
        waitForDialog().dismiss();
        // the album picker's part: one cropped, compressed PNG handed back for request 188
        File png = new File(save.getCacheDir(), "story.png");
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setPath(png.getAbsolutePath());
        media.setCompressPath(png.getAbsolutePath());
        media.setCompressed(true);
        shadowOf(save).callOnActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        sleep(300);
        press(save, R.id.btn_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertTrue(save.isFinishing());
        return recorded;
    }

    private static Intent waitForStart(Activity from) {
        Intent[] holder = new Intent[1];
        waitUntil(() -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
        return holder[0];
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) out.add(((StoryInfo) o).title);
        return out;
    }

    private static List<String> draftPaths(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) out.add(((StoryDraftInfo) o).filePath);
        return out;
    }
}
