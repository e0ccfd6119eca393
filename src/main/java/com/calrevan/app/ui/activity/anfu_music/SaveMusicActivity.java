/*
 * Lets the user preview, mix and upload a voice recording with optional background music, either
 * played locally or sent to the current device. Preview and save share one pipeline: decodeBgm
 * turns the cached music into a wav starting at bgmStartTime, audioMix mixes it with the recording
 * on a worker thread, and Mp3Encode produces the MP3. The MP3 then goes to the preview or the save
 * endpoint, chosen by the saveToServer flag. A finished MP3 is reused by later previews and saves
 * until a volume slider is released, which deletes it. Intermediate files are removed on destroy;
 * the recording itself is deleted only after a successful save.
 */
package com.calrevan.app.ui.activity.anfu_music;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.BgmInfo;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.database.AudioDraftInfoDB;
import com.calrevan.app.database.BgmInfoDB;
import com.calrevan.app.database.LrcInfoDB;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.ui.dialog.MenuDialog;
import com.calrevan.app.utils.GlideEngine;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.datahelper.SendCmdHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.audio.AudioConfig;
import com.calrevan.audio.AudioConfigFactory;
import com.calrevan.audio.AudioInfo;
import com.calrevan.audio.AudioUtils;
import com.calrevan.audio.decode.AudioDecode;
import com.calrevan.audio.decode.DecodeOperateInterface;
import com.calrevan.audio.encode.Mp3Encode;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;
import com.calrevan.audio.mix.AudioMixUtils;
import com.calrevan.base.BaseDialog;
import com.calrevan.image.ImageLoader;
import com.calrevan.widget.view.SwitchButton;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存创作界面
 * */
public class SaveMusicActivity extends MyActivity {
    AudioConfig audioConfig;
    /**
     * Set on the worker thread just before decoding starts, so once non-null decodeBgm starts no
     * second decode. It goes back to null only in decodeFail, and the file is removed by
     * clearFilesExceptRecord.
     */
    String bgmDecodeWaveFilePath = null; //bgm解码后的wave文件路径
    /**
     * 录音源wav文件路径
     */
    String recordWavFilePath;

    /**
     * 音乐 + 录音合成的wav文件
     * */
    String finalWaveFilePath = null;
    /**
     * 最终生成的MP3文件路径
     * */
    String finalMp3FilePath = null;

    @BindView(R.id.layout_bgm)
    View layout_bgm;
    @BindView(R.id.iv_preview)
    ImageView iv_preview;
    @BindView(R.id.switch_preview_on_device)
    SwitchButton switch_preview_on_device;
    @BindView(R.id.seekbar_record_volume)
    SeekBar seekbar_record_volume;
    @BindView(R.id.seekbar_bgm_volume)
    SeekBar seekbar_bgm_volume;
    @BindView(R.id.edit_title)
    EditText edit_title;
    @BindView(R.id.iv_picture)
    ImageView iv_picture;
    @BindView(R.id.iv_select_pic)
    View iv_select_pic;

    /**
     * Plays the recording file; it is created in initData and stopped both on destroy and whenever
     * the device switch is toggled.
     */
    MyMusicPlayer recordPlayer; //页面播放器

    /**
     * The three states drive iv_preview clicks in a cycle: Initial goes to Playing through
     * startPlay, Playing to Paused through pausePlay, and Paused back to Playing through
     * resumePlay. Toggling the device switch returns to Initial, and the volume sliders ignore
     * changes while Initial.
     */
    private final int State_Initial = 0;
    private final int State_Playing = 1;
    private final int State_Paused = 2;
    int state = State_Initial; //播放状态
    BgmInfo bgmInfo;
    /**
     * Stays null until the picked image has been read and encoded on a background thread in
     * onActivityResult; saveAction refuses to continue while it is null.
     */
    String picBase64Str;
    /**
     * Written by previewOnDevice (false) and saveAction (true) before the pipeline starts, then
     * read from worker and HTTP callback threads to pick the upload endpoint and the toast text.
     */
    boolean saveToServer; //是否上传到服务器，false 则点击是预览


    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_music;
    }

    /**
     * 是否需要浮动窗播放音乐
     * */
    @Override
    public boolean needPlayFloating() {
        return false;
    }

    /**
     * Stops both players and deletes the decoded, mixed and MP3 files, but leaves the recording in
     * place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordPlayer.stop();
        MyApp.getInstance().getBgmPlayer().stop();
        clearFilesExceptRecord();
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        setTitle("保存创作");
        setLeftIcon(R.drawable.icon_back_new_dark);

        int[] ids = {R.id.iv_preview, R.id.layout_select_pic, R.id.btn_preview_on_device};
        for (int id:ids){
            AlphaHelper.setPressAlpha(findViewById(id));
        }
        // Any toggle stops local playback and resets the button to play. When switching off while
        // Playing, the preview was running on the device, so the same "playoperate" command that
        // pausePlay sends in device mode is sent to stop it there.
        switch_preview_on_device.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if(!isChecked && state == State_Playing){
                    sendSettingToDevice("playoperate", "3", null);
                }
                state = State_Initial;
                iv_preview.setImageResource(R.drawable.icon_btn_play);
                if (bgmInfo != null){
                    MyApp.getInstance().getBgmPlayer().stop();
                }
                recordPlayer.stop();

            }
        });
    }

    /**
     * 返回
     * */
    @Override
    public void onLeftClick(View v) {
        //此处要查询草稿箱是否存在
        AudioDraftInfo draftInfo = new AudioDraftInfoDB().findByAudioPath(recordWavFilePath);
        // Looks up the draft by the recording path. When one exists, the screen closes and
        // CreateMusicActivity is reopened in edit mode with that draft; when none exists, the
        // method does nothing.
        ViseLog.e(draftInfo);
        if (draftInfo != null){ //草稿箱中已存在草稿
           Intent intent = new Intent(this, CreateMusicActivity.class);
            intent.putExtra("IsEdited", true);
            intent.putExtra("AudioDraftInfo", draftInfo);
            super.finish();
            startActivity(intent);
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    }

    @Override
    protected void initData() {
        // Reads the "AudioConfig", "RecordWavFilePath" and "BgmInfo" extras. A null bgmInfo means
        // record-only: the music controls are hidden with INVISIBLE, so they still keep their
        // space in the layout.
        audioConfig = (AudioConfig) getIntent().getSerializableExtra("AudioConfig");
        recordWavFilePath = getIntent().getStringExtra("RecordWavFilePath");
        bgmInfo = (BgmInfo) getIntent().getSerializableExtra("BgmInfo");
        recordPlayer = new MyMusicPlayer();
        if (bgmInfo == null){
            layout_bgm.setVisibility(View.INVISIBLE);
        }
        seekbar_bgm_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before playback has started, the new progress is only stored; startPlay reads it
                // later. Otherwise volume is progress divided by max, so 30 of 100 gives 0.3 on
                // the shared bgm player.
                if(state == State_Initial){
                    return;
                }
                float volume = progress*1.0f/seekBar.getMax();
                MyApp.getInstance().getBgmPlayer().setVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FileUtils.delete(finalMp3FilePath); //音量调整后删除，上次合成的MP3文件路径，需要重新合成
            }
        });
        seekbar_record_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the music slider, applied to recordPlayer: for example, progress 50
                // of max 100 sets volume 0.5 while playing or paused.
                if(state == State_Initial){
                    return;
                }
                float volume = progress*1.0f/seekBar.getMax();
                recordPlayer.setVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FileUtils.delete(finalMp3FilePath); //音量调整后删除，上次合成的MP3文件路径，需要重新合成
            }
        });

        // Logs the recording duration at startup for diagnostics only.
        ViseLog.e(" 录音 duration：" + (float) AudioUtils.getDuration(recordWavFilePath));
    }

    @Override
    @OnClick({R.id.iv_preview, R.id.layout_select_pic, R.id.btn_preview_on_device, R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_preview:{
                // Each click advances the play state before calling the matching method, so those
                // methods can assume the state has already changed.
                switch (state){
                    case State_Initial:{
                        state = State_Playing;
                        startPlay();
                    }break;
                    case State_Playing:{
                        state = State_Paused;
                        pausePlay();
                    }break;
                    case State_Paused:{
                        state = State_Playing;
                        resumePlay();
                    }break;
                    default:break;
                }
            }break;
            case R.id.btn_preview_on_device:{
                previewOnDevice();
            }break;
            case R.id.btn_save:{
                saveAction();
            }break;

            case R.id.layout_select_pic:{
                // The two menu rows map to position 0 for the camera and 1 for the album.
                // Auto-dismiss is off, so both callbacks dismiss the dialog themselves.
                new MenuDialog.Builder(getActivity())
                        .setList(new int[]{R.string.common_take_a_picture, R.string.common_from_album})
                        .setAutoDismiss(false)
                        .setListener(new MenuDialog.OnListener() {
                            @Override
                            public void onSelected(BaseDialog dialog, int position, Object data) {
                                dialog.dismiss();
                                switch (position){
                                    case 0:{
                                        takePhoto();
                                    }break;
                                    case 1:{
                                        selectPicFromAlbum();
                                    }break;
                                }
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        }).create().show();

            }break;
            default:break;
        }
    }

    /**
     * In device mode the whole pipeline runs and the MP3 is sent to the device. Otherwise the
     * music starts at the slider volume and is seeked to bgmStartTime, then the recording starts
     * at its own slider volume. The two players are started one after the other, not in a single
     * call.
     */
    private void startPlay(){
        iv_preview.setImageResource(R.drawable.icon_btn_pause);
        if(switch_preview_on_device.isChecked()){
            previewOnDevice();
        }else{
            if(bgmInfo != null){
                float volume = seekbar_bgm_volume.getProgress()*1.0f/seekbar_bgm_volume.getMax();
                MyApp.getInstance().getBgmPlayer().setVolume(volume);
                MyApp.getInstance().getBgmPlayer().startPlay(bgmInfo.music_url);
                MyApp.getInstance().getBgmPlayer().seekToPlaying(bgmInfo.bgmStartTime);
            }
            float volume = seekbar_record_volume.getProgress()*1.0f/seekbar_record_volume.getMax();
            recordPlayer.setVolume(volume);
            recordPlayer.startPlayFilePath(recordWavFilePath);
        }
    }

    /**
     * Also called by saveAction whatever the state is. In device mode it sends the device stop
     * command instead of touching the local players.
     */
    private void pausePlay(){
        iv_preview.setImageResource(R.drawable.icon_btn_play);
        if(switch_preview_on_device.isChecked()){
            sendSettingToDevice("playoperate", "3", null);
        }else{
            if(bgmInfo != null){
                MyApp.getInstance().getBgmPlayer().pause();
            }
            recordPlayer.pause();
        }
    }
    /**
     * Device mode has no resume path here, so resuming re-runs previewOnDevice, which re-uploads
     * the cached MP3 if it still exists.
     */
    private void resumePlay(){
        iv_preview.setImageResource(R.drawable.icon_btn_pause);
        if(switch_preview_on_device.isChecked()){
            previewOnDevice();
        }else{
            if(bgmInfo != null){
                MyApp.getInstance().getBgmPlayer().resume();
            }
            recordPlayer.resume();
        }
    }

    /**
     * The loading dialog shown here is closed only by showComplete, which is reached from the
     * upload callbacks or from mixFailed. A still-existing MP3 skips decoding and mixing entirely.
     */
    private void previewOnDevice(){
        saveToServer = false;
        showLoading("创作合成中，请勿操作");

        if (finalMp3FilePath != null && new File(finalMp3FilePath).exists()){
            ViseLog.e("previewOnDevice mp3文件已存在，那么直接上传");
            saveToPreview(finalMp3FilePath);
            return;
        }

        if(bgmInfo != null){ //有音乐
            decodeBgm();
        }else{
            audioMix(recordWavFilePath, null);
        }
    }
    /**
     * The flag is set before validation, so it stays true even when the title or picture check
     * fails. The title is trimmed first, so whitespace alone counts as empty.
     */
    private void saveAction(){
        saveToServer = true;
        if (StringUtils.isEmpty(edit_title.getText().toString().trim())){
            MyToastUtils.show(getString(R.string.please_input_create_name));
            return;
        }
        if (picBase64Str == null){
            MyToastUtils.show(getString(R.string.please_select_create_pic));
            return;
        }
        // Moving Playing to Paused keeps the state in step with the pausePlay call below, so the
        // next preview click resumes instead of pausing again.
        if (state == State_Playing){
            state = State_Paused;
        }
        pausePlay();
        showLoading("创作合成中，请勿操作");

        if (finalMp3FilePath != null && new File(finalMp3FilePath).exists()){
            ViseLog.e("saveAction mp3文件已存在，那么直接上传");
            saveToServer(finalMp3FilePath);
            return;
        }

        if(bgmInfo != null){ //有音乐
            decodeBgm();
        }else{
            audioMix(recordWavFilePath, null);
        }
    }

    /**
     * bgm 解码为wav，从bgmStartTime解码到音乐结尾，成功后与录音合成
     * */
    private void decodeBgm(){
        // A non-null path means a decode has already been started; its wav is reused when the file
        // is present.
        if (bgmDecodeWaveFilePath != null){
            if (new File(bgmDecodeWaveFilePath).exists()){
                ViseLog.e("decodeBgm wav 文件已存在，那么直接mix");
                audioMix(recordWavFilePath, bgmDecodeWaveFilePath);
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only music already cached by MediaPlayerCacheUtils is decoded. The proxy URL is
                // parsed as a Uri and turned into a local file; an uncached track or an
                // unresolvable file ends in mixFailed.
                if(MediaPlayerCacheUtils.getInstance().isCached(bgmInfo.music_url)){
                    File bgmFile = UriUtils.uri2File(Uri.parse(MediaPlayerCacheUtils.getInstance().getProxyUrl(bgmInfo.music_url)));
                    if (bgmFile != null){
                        ViseLog.e("bgmFile:" + bgmFile.getAbsolutePath());
                        bgmDecodeWaveFilePath = MConfig.getDecodeWavFilePathByNowTime(getActivity());
                        // Both times are divided by 1000 before being passed to the decoder. For
                        // example, a bgmStartTime of 15000 becomes 15.0 and a duration of 180000
                        // becomes 180.0, so the range runs from 15.0 to the end of the track.
                        double startTime = bgmInfo.bgmStartTime*1.0f/1000;
                        double endTime = AudioUtils.getDuration(bgmFile.getAbsolutePath())*1.0f/1000;

                        ViseLog.e("startTime:" + startTime + "  endTime:" + endTime);
                        AudioDecode.getInstance().convertMusicFileToWaveFile(bgmFile.getAbsolutePath(), bgmDecodeWaveFilePath, startTime, endTime, new DecodeOperateInterface() {
                            @Override
                            public void decodeSuccess() {
                                // Runs on the decoder's callback thread; audioMix starts its own
                                // worker thread anyway.
                                audioMix(recordWavFilePath, bgmDecodeWaveFilePath);
                            }

                            @Override
                            public void decodeFail() {
                                // Removes the partial output and clears the path field so the
                                // next call decodes again.
                                FileUtils.delete(bgmDecodeWaveFilePath);
                                bgmDecodeWaveFilePath = null;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mixFailed();
                                    }
                                });
                            }

                            @Override
                            public void updateDecodeProgress(int progress) {

                            }
                        });
                    }else{
                        // Called from the worker thread; mixFailed posts its UI work itself.
                        mixFailed();
                    }
                }else{
                    mixFailed();
                }
            }
        }).start();
    }

    /**
     * With a music wav, the two files are mixed into a new timestamped wav using the slider
     * volumes, with the music passed first. Without one there is no mixing step: the recording
     * goes straight to the encoder along with isRecordOnly and the record slider volume. Either
     * way the result is encoded to MP3 and then uploaded.
     */
    private void audioMix(String recordWavFilePath, String bgmWavFilePath){
        new Thread(new Runnable() {
            @Override
            public void run() {
                float recordOnlyVolume = 0;
                boolean isRecordOnly = false;
                try{
                    //合成
                    if(bgmWavFilePath != null){
                        AudioInfo recordAudioInfo = AudioInfo.createAudioFromFile(new File(recordWavFilePath));
                        AudioInfo bgmAudioInfo = AudioInfo.createAudioFromFile(new File(bgmWavFilePath));
                        float recordVolume = seekbar_record_volume.getProgress()*1.0f/seekbar_record_volume.getMax();
                        float bgmVolume = seekbar_bgm_volume.getProgress()*1.0f/seekbar_bgm_volume.getMax();

                        // Each mix gets a new time-based path, so an earlier mixed file is never
                        // overwritten.
                        finalWaveFilePath = MConfig.getMixedWavFilePathByNowTime(getActivity());
                        if(AudioMixUtils.mixAudio(bgmAudioInfo, recordAudioInfo, new File(finalWaveFilePath),  bgmVolume, recordVolume)) {
                            ViseLog.e("合成成功 mixedFilePath：" + finalWaveFilePath);
                        }else{
                            ViseLog.e("合成失败");
                            mixFailed();
                            return;
                        }
                    }else{
                        // Here the field points at the recording itself, which is why every delete
                        // of finalWaveFilePath in this class is guarded by a music check; deleting
                        // it unguarded would remove the recording.
                        finalWaveFilePath = recordWavFilePath;
                        recordOnlyVolume = seekbar_record_volume.getProgress()*1.0f/seekbar_record_volume.getMax();
                        isRecordOnly = true;
                    }

                    // The listener is set on the shared encoder instance before start. onFinish
                    // deletes the mixed wav only when it was a separate file, then uploads to
                    // whichever endpoint the flag selects.
                    finalMp3FilePath = MConfig.getFinalMp3FilePathByNowTime(getActivity());
                    Mp3Encode.getInstance().setMp3EncodeListener(new Mp3Encode.Mp3EncodeListener() {
                        @Override
                        public void onFinish(File outputFile) {
                            if(bgmWavFilePath != null){
                                FileUtils.delete(finalWaveFilePath);
                            }
                            if(saveToServer){
                                saveToServer(finalMp3FilePath);
                            }else{
                                saveToPreview(finalMp3FilePath);
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            mixFailed();
                        }
                    });
                    Mp3Encode.getInstance().start(AudioConfigFactory.createDefaultConfig(), finalWaveFilePath, finalMp3FilePath, isRecordOnly, recordOnlyVolume);
                }catch (Exception e){
                    mixFailed();
                }
            }
        }).start();

    }

    /**
     * Opens the gallery with cropping at a 1:1 ratio and compressed .png output, returning under
     * request code 188. Without storage permission it requests it first; on grant the method calls
     * itself again, and this time the check passes.
     */
    private void selectPicFromAlbum(){
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            ViseLog.e(" 权限满足");
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)
                    .previewImage(true)
                    .enableCrop(true)
                    .isCamera(false)
                    .compress(true)
                    .imageFormat(".png")
                    .rotateEnabled(false)
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)
                    .forResult(188);
        }else{
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            selectPicFromAlbum();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            // Permanent denial opens the system settings page, because asking
                            // again would not show a prompt.
                            if (never) {
                                toast(R.string.common_permission_fail);
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(SaveMusicActivity.this.getActivity(), true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }

    /**
     * Opens the camera with the same crop and compression settings and the same request code 188,
     * so onActivityResult handles both sources alike. A missing camera permission is requested
     * first, just as in selectPicFromAlbum.
     */
    private void takePhoto(){
        if (XXPermissions.isHasPermission(getActivity(), Permission.CAMERA)) {
            ViseLog.e(" 权限满足");
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)
                    .compress(true)
                    .imageFormat(".png")
                    .rotateEnabled(false)
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)
                    .forResult(188);
        }else{
            XXPermissions.with(this)
                    .permission(Permission.CAMERA)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            takePhoto();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            if (never) {
                                toast(R.string.common_permission_fail);
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(SaveMusicActivity.this.getActivity(), true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }

    /**
     * Multipart upload of the MP3 under the field "userFile", with the trimmed title, the picture
     * as a data URI, and the current device_pid. Any response reaches uploadSuccess without its
     * body being examined. Java keeps this method's name separate from the boolean field with the
     * same name.
     */
    private void saveToServer(String finalMp3FilePath){
        File file = new File(finalMp3FilePath);
        Map<String, String> params = new HashMap<>();
        params.put("title", edit_title.getText().toString().trim());
        params.put("header_pic", picBase64Str);
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-cz/upload-user-anfu-music", "userFile", file.getName(), finalMp3FilePath,
                params, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String result) {
                        uploadSuccess();
                    }

                    @Override
                    public void noNetwork() {
                        uploadFailed();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        uploadFailed();
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });
    }
    /**
     * Sends only device_pid with the MP3 to the temporary play endpoint. The MP3 is kept
     * afterwards, so repeated previews re-upload it without re-mixing.
     */
    private void saveToPreview(String finalMp3FilePath){
        File file = new File(finalMp3FilePath);
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-cz/play-user-tmp-anfu-music", "userFile", file.getName(), finalMp3FilePath,
                params, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String result) {
                        uploadSuccess();
                    }

                    @Override
                    public void noNetwork() {
                        uploadFailed();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        uploadFailed();
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });
    }

    /**
     * On save it deletes the intermediates, the recording and the draft records, then shows a
     * toast and finishes on the UI thread. deleteDraftInfo looks drafts up by path string, not by
     * file, so deleting the recording first does not stop the lookup. On preview only the toast is
     * shown, and every file is kept for reuse.
     */
    private void uploadSuccess(){
        if(saveToServer){
            clearFilesExceptRecord();
            FileUtils.delete(recordWavFilePath); //保存成功之后才需要删除录音文件
            deleteDraftInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(saveToServer) {
                        MyToastUtils.show("保存成功");
                        finish();
                    }else{
                        MyToastUtils.show("已发送到设备进行试听");
                    }
                    showComplete();
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyToastUtils.show("已发送到设备进行试听");
                    showComplete();
                }
            });
        }
    }
    /**
     * Files are not deleted here, so a retry reuses the existing MP3 and only uploads again.
     */
    private void uploadFailed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            showComplete();
                if(saveToServer) {
                    MyToastUtils.show("保存失败,请重试");
                } else {
                    MyToastUtils.show("试听失败,请重试");
                }
            }
        });
    }
    /**
     * Deletes the mixed wav (only when music was mixed) and the MP3, so the next attempt rebuilds
     * them. It may be called from any thread, since its UI work is posted.
     */
    private void mixFailed(){
        if(bgmInfo != null){
            FileUtils.delete(finalWaveFilePath);
        }
        FileUtils.delete(finalMp3FilePath);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                if(saveToServer) {
                    MyToastUtils.show("保存失败,请重试");
                } else {
                    MyToastUtils.show("试听失败,请重试");
                }
            }
        });
    }

    /**
     * The mixed wav is deleted only when music exists, because without music finalWaveFilePath is
     * the recording itself.
     */
    private void clearFilesExceptRecord(){
        FileUtils.delete(bgmDecodeWaveFilePath);
        if(bgmInfo != null){
            FileUtils.delete(finalWaveFilePath);
        }
        FileUtils.delete(finalMp3FilePath);
    }

    /**
     * Both pickers return under code 188. Exactly one item is expected, and its compressed path is
     * used. The image is shown at once, while the base64 data URI is built on a background thread;
     * until that finishes, saveAction still reports that no picture is selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ViseLog.e("onActivityResult:" + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:{
                    List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                    if (mediaList != null && mediaList.size() == 1) {
                        String picPath = mediaList.get(0).getCompressPath();
                        ViseLog.e("图片路径:" + picPath);
                        if (!TextUtils.isEmpty(picPath)) {
                            File cacheFile = new File(picPath);
                            if (cacheFile.exists()) {
                                ImageLoader.with(getActivity()).load(cacheFile).into(iv_picture);
                                iv_select_pic.setVisibility(View.INVISIBLE);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        byte[] bytes = FileIOUtils.readFile2BytesByStream(cacheFile);
                                        picBase64Str = "data:image/png;base64," + EncodeUtils.base64Encode2String(bytes);
                                    }
                                }).start();
                            }
                        }
                    }
                } break;
            }
        }

    }

    //*******************************删除草稿信息*******************************

    /**
     * 删除草稿信息，
     * 以录音文件路径查找到草稿，然后里面存储好了歌词id和音乐id
     * 1.通过音乐id删除音乐信息
     * 2.通过歌词id删除歌词信息
     * 3.删除草稿信息
     * */
    private void deleteDraftInfo(){
        // Called from uploadSuccess before its UI work is posted. Each of the music and lyric
        // lookups runs only when its id is non-null, and the draft row is removed last.
        AudioDraftInfo draftInfo = new AudioDraftInfoDB().findByAudioPath(recordWavFilePath);
        if (draftInfo != null){
            if(draftInfo.bgmId != null) {
                BgmInfoDB bgmInfoDB = new BgmInfoDB();
                bgmInfoDB.delete(bgmInfoDB.findByBgmId(draftInfo.bgmId));
            }

            if(draftInfo.lrcId != null) {
                LrcInfoDB lrcInfoDB = new LrcInfoDB();
                lrcInfoDB.delete(lrcInfoDB.findByLrcId(draftInfo.lrcId));
            }
            new AudioDraftInfoDB().delete(draftInfo);
        }
    }


    /**
     * 发送指令给设备
     * @param cmd 控制指令码
     * @param param 控制指令参数
     * **/
    private void sendSettingToDevice(String cmd, String param, String content){
        // Shorthand for the four-argument form, with no extended parameters.
        sendSettingToDevice(cmd, param, content, null);
    }
    /**
     * Builds a command for the current device and sends it. The callbacks are empty, so success
     * and failure never reach the UI or the play state.
     */
    private void sendSettingToDevice(String cmd, String param, String content, Map<String, String> extendParams){
        SendCmdHelper sendCmdHelper = new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid, cmd, param, content, extendParams);
        sendCmdHelper.setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void failed(int reason) {

            }

        }).send();
    }
}
