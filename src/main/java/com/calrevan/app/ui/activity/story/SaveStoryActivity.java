/*
 * Finishes a recorded story. The user previews the recording, optionally over a background track,
 * sets the two volumes, and picks a square cover image and a title. The result is then either sent
 * to the paired device as a temporary MP3 for listening, or uploaded as a saved story. Local
 * preview plays the recording WAV and the background track side by side through two players.
 * Device preview and saving share one pipeline: decode the cached background track to WAV, mix it
 * with the recording at the slider volumes, encode to MP3 and post it. The saveToServer flag is
 * set before the pipeline starts and decides which upload runs at the end and which messages
 * appear. Intermediate WAV and MP3 paths are kept in fields so a later preview or save can reuse
 * them.
 */
package com.calrevan.app.ui.activity.story;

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

public class SaveStoryActivity extends MyActivity {


   AudioConfig audioConfig;
    /**
     * Path of the recording passed in by the previous screen. It is also the key used to find the
     * matching draft. Without a background track it is the WAV that gets encoded, so the cleanup
     * helpers never delete it; only a successful save removes it.
     */
    String recordWavFilePath;
    /**
     * Optional background track passed in by the previous screen. When it is null, the
     * background-volume row is hidden and no decoding or mixing happens: the recording is encoded
     * alone.
     */
    BgmInfo bgmInfo;

    @BindView(R.id.iv_preview)
    ImageView iv_preview;
    @BindView(R.id.iv_select_pic)
    View iv_select_pic;
    @BindView(R.id.iv_picture)
    ImageView iv_picture;
    @BindView(R.id.edit_title)
    EditText edit_title;

    @BindView(R.id.layout_bgm)
    View layout_bgm;
    @BindView(R.id.seekbar_bgm_volume)
    SeekBar seekbar_bgm_volume;
    @BindView(R.id.seekbar_record_volume)
    SeekBar seekbar_record_volume;


    /**
     * When checked, the play, pause and resume actions drive playback on the device, through an
     * MP3 upload and pause commands, instead of the two local players.
     */
    @BindView(R.id.switch_preview_on_device)
    SwitchButton switch_preview_on_device;

    /**
     * Plays the recording locally, while the app-wide background player from MyApp plays the
     * background track alongside it.
     */
    MyMusicPlayer recordPlayer;

    /**
     * This flag is also read by uploadSuccess, uploadFailed, mixFailed and the encoder callback,
     * which can run well after the click that set it.
     */
    boolean saveToServer;  // false 试听   true 保存 to server

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are stopped here, because the background player belongs to the app and
        // would keep playing after this screen is gone.
        recordPlayer.stop();
        MyApp.getInstance().getBgmPlayer().stop();
        // Only intermediate files are removed; the recording survives so the draft that refers to
        // it stays usable.
        clearFilesExceptRecord();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_story;
    }

    @Override
    protected void initView() {

        setStatusBarTransparent();
        setTitleBarTransparent();

        setTitle("保存创作");
        setLeftIcon(R.drawable.icon_back_new_dark);

        // These views are given press feedback by alpha change; the listed ids are also the ones
        // wired in onClick.
        int[] ids = {R.id.iv_preview, R.id.layout_select_pic, R.id.btn_preview_on_device};
        for(int id : ids){
            AlphaHelper.setPressAlpha(findViewById(id));
        }


        switch_preview_on_device.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Switching device preview off while the device is playing sends the pause command
                // ("playoperate" with value "3") so the device stops too.
                if(!isChecked){
                    if(state==State_Playing){
                        sendSettingToDevice("playoperate","3",null);   // 暂停播放
                    }
                }
                // Any change of the switch resets the play button to its initial state and stops
                // local playback, so the next tap starts fresh in the newly chosen mode.
                state = State_Initial;
                iv_preview.setImageResource(R.drawable.icon_btn_play);
                if(bgmInfo!=null){
                    MyApp.getInstance().getBgmPlayer().stop();
                }
                recordPlayer.stop();
            }
        });
    }

    @Override
    public void onLeftClick(View v) {
        // 返回时回到草稿编辑
        AudioDraftInfo audioDraftInfo = new AudioDraftInfoDB().findByAudioPath(recordWavFilePath);
        ViseLog.e(audioDraftInfo);
        // The draft is looked up by the recording path. When one matches, this screen finishes and
        // the creation screen reopens in edit mode with that draft; when none matches, the back
        // click has no effect.
        if(audioDraftInfo!=null){
            Intent intent = new Intent(this, CreateStoryActivity.class);
            intent.putExtra("IsEdited",true);
            intent.putExtra("AudioDraftInfo",audioDraftInfo);
            super.finish();
            startActivity(intent);
            // The left-slide animation is applied right after startActivity, so the switch looks
            // like a step back rather than a new screen.
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    }

    @Override
    protected void initData() {
        // The three extras are read from the launching intent; the recording path must be present,
        // while BgmInfo may be absent.
        audioConfig = (AudioConfig) getIntent().getSerializableExtra("AudioConfig");
        recordWavFilePath = getIntent().getStringExtra("RecordWavFilePath");
        bgmInfo = (BgmInfo) getIntent().getSerializableExtra("BgmInfo");
        recordPlayer = new MyMusicPlayer();
        // INVISIBLE keeps the layout space of the background-volume controls while hiding them.
        if(bgmInfo==null){
            layout_bgm.setVisibility(View.INVISIBLE);
        }

        seekbar_bgm_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume changes are applied live only while a local player is active. In the
                // initial state, startPlay reads the sliders itself when playback begins.
                if (state != State_Initial) {
                    // Progress is scaled to the 0–1 player range; for example, progress 30 on a
                    // bar with max 100 gives a volume of 0.3.
                    float volume = progress * 1.0f / seekBar.getMax();
                    MyApp.getInstance().getBgmPlayer().setVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing a slider deletes the last encoded MP3, so the next preview or save
                // mixes again at the new volumes. The decoded background WAV is kept and reused.
                FileUtils.delete(finalMp3FilePath);
            }
        });

        seekbar_record_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (state != State_Initial) {
                    float volume = progress * 1.0f / seekBar.getMax();
                    recordPlayer.setVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same reason as for the background slider: the cached MP3 no longer matches the
                // chosen recording volume.
                FileUtils.delete(finalMp3FilePath);
            }
        });
        ViseLog.e(" 录音 duration："+ (float)AudioUtils.getDuration(recordWavFilePath));
    }

    @OnClick({R.id.iv_preview,R.id.btn_save,R.id.layout_select_pic,R.id.btn_preview_on_device})
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_preview:
                // Each tap of the play button steps the state from initial to playing, playing to
                // paused, and paused back to playing. The state is changed before the action runs,
                // so listeners see the new value.
                switch (state){
                    case State_Initial: // 播放
                        state = State_Playing;
                        startPlay();
                        break;
                    case State_Playing: // 暂停
                        state = State_Paused;
                        pausePlay();
                        break;
                    case State_Paused: // 继续播放
                        state = State_Playing;
                        resumePlay();
                        break;
                }
                break;

            case R.id.btn_preview_on_device: // 预览
                previewOnDevice();
                break;

            case R.id.btn_save:   // 保存
                saveAction();
                break;

            case R.id.layout_select_pic:
                // Auto-dismiss is off, so both callbacks dismiss the menu themselves. Position 0
                // opens the camera and position 1 opens the album.
                new MenuDialog.Builder(getActivity())
                        .setList(R.string.common_take_a_picture, R.string.common_from_album)
                        .setAutoDismiss(false)
                        .setListener(new MenuDialog.OnListener() {
                            @Override
                            public void onSelected(BaseDialog dialog, int position, Object data) {
                                dialog.dismiss();
                                switch (position){
                                    case 0:
                                        takePhoto();
                                        break;
                                    case 1:
                                        selectPicFromAlbum();
                                        break;
                                }
                            }
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }


    private void startPlay(){
        iv_preview.setImageResource(R.drawable.icon_btn_pause);
        // In device mode, starting playback means building or reusing the MP3 and uploading it for
        // the device to play.
        if(switch_preview_on_device.isChecked()){
            previewOnDevice();
        }else{
            if(bgmInfo!=null){   // 有 bgm 背景音乐的话
                // Both local volumes are taken from the sliders at start, because the slider
                // listeners ignore changes made while in the initial state.
                float bgmVolume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
                MyApp.getInstance().getBgmPlayer().setVolume(bgmVolume);
                MyApp.getInstance().getBgmPlayer().startPlay(bgmInfo.music_url);
                // Seeking to bgmStartTime makes the local preview begin the background track at
                // the same offset that decodeBgm uses for the mix.
                MyApp.getInstance().getBgmPlayer().seekToPlaying(bgmInfo.bgmStartTime);
            }
            float recordVolume = seekbar_record_volume.getProgress() * 1.0f / seekbar_record_volume.getMax();
            recordPlayer.setVolume(recordVolume);
            recordPlayer.startPlayFilePath(recordWavFilePath);
        }
    }

    private void pausePlay(){
        iv_preview.setImageResource(R.drawable.icon_btn_play);
        if(switch_preview_on_device.isChecked()){
            // On the device, pausing is a command ("playoperate" with value "3"), not an upload.
            sendSettingToDevice("playoperate","3",null);   // 暂停播放
        }else{
            if(bgmInfo!=null){   // 有 bgm 背景音乐的话
                MyApp.getInstance().getBgmPlayer().pause();
            }
            recordPlayer.pause();
        }
    }

    private void resumePlay(){
        iv_preview.setImageResource(R.drawable.icon_btn_pause);
        if(switch_preview_on_device.isChecked()){
            // Resuming in device mode runs the upload path again, which reuses the existing MP3 if
            // it still exists.
            previewOnDevice();
        }else{
            if(bgmInfo!=null){   // 有 bgm 背景音乐的话
                MyApp.getInstance().getBgmPlayer().resume();
            }
            recordPlayer.resume();
        }
    }

    private void previewOnDevice(){
        // The flag is reset here, so the encoder callback and the result messages treat this run
        // as a preview.
        saveToServer = false;
        if(!switch_preview_on_device.isChecked()){
            // Reached directly from the device-preview button with the switch off: local playback
            // is paused first so the two do not overlap. The play state field is left as it was.
            pausePlay();
        }
        showLoading("创作合成中，请勿操作");
        // An MP3 left from an earlier run is uploaded as is. Otherwise the pipeline starts, with
        // the decode step only when a background track exists.
        if(finalMp3FilePath!=null && new File(finalMp3FilePath).exists()){
            ViseLog.e("previewOnDevice mp3文件已存在，那么直接上传");
            saveToPreview(finalMp3FilePath);
        }else{
            if(bgmInfo!=null){   // 有 bgm 背景音乐的话  需要先解码
                decodeBgm();
            }else{
                audioMix(recordWavFilePath,null);
            }
        }
    }

    private void saveAction(){
        // The flag is set before validation, so it stays true even when the method returns early
        // for a missing title or picture.
        saveToServer = true;
        if(StringUtils.isEmpty(edit_title.getText().toString().trim())){
            MyToastUtils.show(getString(R.string.please_input_create_name));
            return;
        }

        // picBase64Str stays null until the background encoding in onActivityResult finishes, so a
        // save tapped right after picking an image may still be rejected here.
        if(picBase64Str==null){
            MyToastUtils.show(getString(R.string.please_select_create_pic));
            return;
        }
        // Playing becomes paused so that, after pausePlay, the next tap on the play button resumes
        // instead of pausing again.
        if(state==State_Playing){
            state = State_Paused;
        }
        pausePlay();
        showLoading("创作合成中，请勿操作");
        if(finalMp3FilePath!=null && new File(finalMp3FilePath).exists()){
            ViseLog.e("saveAction mp3文件已存在，那么直接上传");
            saveToServer(finalMp3FilePath);
        }else{
            if(bgmInfo!=null){   // 有 bgm 背景音乐的话  需要先解码
                decodeBgm();
            }else{
                audioMix(recordWavFilePath,null);
            }
        }
    }

    /**
     * Path of the background track decoded to WAV. It is reused across previews and saves until it
     * is deleted on decode failure, on destroy or after a successful save.
     */
    String bgmDecodeWaveFilePath = null;
    private void decodeBgm(){
        // When a decoded WAV already exists, decoding is skipped and only the mix and encode steps
        // run again.
        if(bgmDecodeWaveFilePath!=null && new File(bgmDecodeWaveFilePath).exists()){   // 如果 bgm 解码文件 已存在，那么直接合并就好
            File wavFile2 = new File(bgmDecodeWaveFilePath);
            if(wavFile2.exists()){
                ViseLog.e("decodeBgm wav 文件已存在，那么直接mix");
                audioMix(recordWavFilePath,bgmDecodeWaveFilePath);
            }
        }else{   //解码mp3 为 wav
            // Decoding runs off the UI thread. Failures go through mixFailed, which posts its UI
            // work itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The bgm is decoded only from the player's local cache; if it is not cached
                    // or the cached file cannot be resolved, the failure is reported.
                    if(MediaPlayerCacheUtils.getInstance().isCached(bgmInfo.music_url)){
                        // The cached copy is reached by turning the cache proxy URL into a Uri and
                        // then into a File; a null File is treated as a failure.
                        String proxyUrl = MediaPlayerCacheUtils.getInstance().getProxyUrl(bgmInfo.music_url);
                        File bgmFile = UriUtils.uri2File(Uri.parse(proxyUrl));
                        ViseLog.e("bgmFile:"+ (bgmFile != null ? bgmFile.getAbsolutePath() : null));
                        if (bgmFile != null) {

                            // A new time-based name is used for every decode, so separate decodes
                            // do not share a file.
                            bgmDecodeWaveFilePath = MConfig.getStoryDecodeWavFilePathByNowTime(getActivity());
                            // Both the start offset and the track duration are divided by 1000 to
                            // get the units passed to the decoder; for example, a bgmStartTime of
                            // 15000 gives 15.0. Decoding runs from that offset to the end of the
                            // file.
                            double startTime =bgmInfo.bgmStartTime * 1.0f / 1000f;
                            double endTime =  (((float)AudioUtils.getDuration(bgmFile.getAbsolutePath())) * 1.0f / 1000f);
                            ViseLog.e("startTime:" + startTime + "  endTime:" + endTime);

                            AudioDecode.getInstance().convertMusicFileToWaveFile(bgmFile.getAbsolutePath(), bgmDecodeWaveFilePath,
                                    startTime, endTime, new DecodeOperateInterface() {
                                        @Override
                                        public void decodeSuccess() {
                                            audioMix(recordWavFilePath,bgmDecodeWaveFilePath);
                                        }

                                        @Override
                                        public void decodeFail() {
                                            // A half-written WAV is removed so the existence check
                                            // in decodeBgm does not reuse it later.
                                            FileUtils.delete(bgmDecodeWaveFilePath);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mixFailed();
                                                }
                                            });
                                        }

                                        @Override
                                        public void updateDecodeProgress(int percentage) {
                                        }
                                    });
                        }else{
                            mixFailed();
                        }
                    }else{
                        mixFailed();
                    }
                }
            }).start();
        }
    }

    /**
     * With a background track this is a separate mixed file. Without one it is the same path as
     * the recording, which is why deletion is always guarded by a background check.
     */
    String finalWaveFilePath = null;   // 合成后的wav文件
    String finalMp3FilePath = null;      //  合成后的mp3, 注意，每次需要保存的时候，需要创建一个新的文件名字，防止历史的被覆盖
    private void audioMix(String recordWavFilePath,String bgmWavFilePath){
        // Mixing and encoding run on a new thread. The slider values are read from here, at the
        // moment the mix starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // These two values matter only when there is no mix: the encoder then applies
                    // the recording volume itself. After a mix, volumes are already baked in, so
                    // false and 0 are passed.
                    boolean isSingleTrack = false;
                    float trackOneVolum = 0;
                    if(bgmWavFilePath!=null){   // 有 bgm 背景音乐的话
                        AudioInfo audioInfo1 = AudioInfo.createAudioFromFile(new File(recordWavFilePath));
                        AudioInfo audioInfo2 = AudioInfo.createAudioFromFile(new File(bgmWavFilePath));
                        float recordVolum = seekbar_record_volume.getProgress()*1.0f / seekbar_record_volume.getMax();
                        float trackTwoVolum = seekbar_bgm_volume.getProgress()*1.0f / seekbar_bgm_volume.getMax();
                        // 合成文件名
                        finalWaveFilePath = MConfig.getStoryMixedWavFilePathByNowTime(getActivity());
                        // The background track and its volume come first, and the recording and
                        // its volume second; swapping either pair would apply the volumes to the
                        // wrong track.
                        boolean mixSuccess = AudioMixUtils.mixAudio(audioInfo2, audioInfo1, new File(finalWaveFilePath),trackTwoVolum,recordVolum);
                        if(!mixSuccess){
                            ViseLog.e("合成失败");
                            mixFailed();
                            return;
                        }else {
                            ViseLog.e("合成成功 mixedFilePath："+ finalWaveFilePath);
                        }
                    }else{   // 无 bgm 录音直接编码
                        // No mix is needed without a background track, so the recording itself is
                        // encoded and the record slider value is passed to the encoder.
                        finalWaveFilePath = recordWavFilePath;
                        isSingleTrack = true;
                        trackOneVolum = seekbar_record_volume.getProgress()*1.0f / seekbar_record_volume.getMax();
                    }
                    // Each encode gets a new time-based MP3 name; the path is kept so later
                    // previews or saves can reuse the file.
                    finalMp3FilePath = MConfig.getStoryFinalMp3FilePathByNowTime(getActivity());
                    // The listener is registered on the shared encoder before start, so this run's
                    // finish or failure reaches this run's handler.
                    Mp3Encode.getInstance().setMp3EncodeListener(new Mp3Encode.Mp3EncodeListener() {
                        @Override
                        public void onFinish(File mp3File) {
                            // Only a mixed WAV is deleted once the MP3 exists. Without a
                            // background track the encoded WAV is the recording, and it must
                            // survive.
                            if(bgmWavFilePath!=null){   // 有 bgm 背景音乐的话
                                FileUtils.delete(finalWaveFilePath);
                            }
                            // The flag chosen by previewOnDevice or saveAction decides whether the
                            // MP3 is uploaded as a saved story or as a temporary device preview.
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
                    Mp3Encode.getInstance().start(AudioConfigFactory.createDefaultConfig(), finalWaveFilePath,
                            finalMp3FilePath,isSingleTrack,trackOneVolum);

                } catch (Exception e) {
                    // Any exception while reading, mixing or starting the encoder ends in the same
                    // failure path as a failed mix.
                    mixFailed();
                }
            }
        }).start();

    }

    /**
     * 选择图片
     */
    private void selectPicFromAlbum() {
        // With storage permission granted, the album opens for one image. It is cropped to 1:1,
        // saved as PNG and compressed unless under 100 KB. The result comes back to
        // onActivityResult under request code 188.
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {    // 本地化相册必须先检查存储权限
            ViseLog.e(" 权限满足");
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)// 单选
                    .previewImage(true)     // 是否可预览图片
                    .enableCrop(true)
                    .isCamera(false)
                    .compress(true)
                    .imageFormat(".png")// 图片格式后缀
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(188);
        } else {
            // Without permission, a request is made; on grant the method calls itself, and the
            // check above now passes.
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            selectPicFromAlbum();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // When the denial callback flags quick, a failure toast is shown and
                            // the app's permission settings page opens; otherwise only a hint
                            // toast appears.
                            if (quick) {
                                toast(R.string.common_permission_fail);
                                XXPermissions.gotoPermissionSettings(getActivity(),true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }

    private void takePhoto(){

        // The camera path uses the same crop, format and compression rules as the album and the
        // same request code 188, so onActivityResult handles both alike.
        if (XXPermissions.isHasPermission(getActivity(), Permission.CAMERA)) {
            ViseLog.e(" 权限满足");
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .enableCrop(true)
                    .compress(true)
                    .imageFormat(".png")// 拍照保存图片格式后缀
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(188);
        } else {
            // As with the album, a granted request re-enters this method to open the camera.
            XXPermissions.with(this)
                    .permission(Permission.CAMERA)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            takePhoto();
                        }
                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (quick) {
                                toast(R.string.common_permission_fail);
                                XXPermissions.gotoPermissionSettings(getActivity(),true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }


    /**
     * Uploads the MP3 as a saved story. The multipart body holds the file under the field
     * "userFile", plus the trimmed title, the base64 cover data URI, the current device id and a
     * user_story_id of "0".
     */
    private void saveToServer(String savedFilePath){
        File saveFile = new File(savedFilePath);
        Map<String,String> extraParams = new HashMap<>();
        extraParams.put("story_title",edit_title.getText().toString().trim());
        extraParams.put("story_header",picBase64Str);
        extraParams.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        extraParams.put("user_story_id","0");
        extraParams.put("device_pid",MyApp.getInstance().currentDevice.device_pid);

        MyHttpUtil.postFile(MConfig.SERVER_URL+ "user-cz-story/upload-user-story",
                "userFile", saveFile.getName(), savedFilePath, extraParams,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {
                        uploadFailed();
                    }

                    @Override
                    public void onResponse(String response) {
                        uploadSuccess();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        uploadFailed();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete hides the loading view on the UI thread. uploadSuccess and
                        // uploadFailed also call showComplete, so it may run twice.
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
     * Uploads the MP3 to a temporary-play endpoint for the current device; only the device id is
     * sent with the file.
     */
    private void saveToPreview(String savedFilePath){
        File saveFile = new File(savedFilePath);
        Map<String,String> extraParams = new HashMap<>();
        extraParams.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

        MyHttpUtil.postFile(MConfig.SERVER_URL+ "user-cz-story/play-user-tmp-story",
                "userFile", saveFile.getName(), savedFilePath, extraParams,
                new MyHttpUtil.MyHttpCallBack() {

                    @Override
                    public void onResponse(String response) {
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
     * After a real save, every local trace of this creation is removed: intermediate files, the
     * recording and its draft records. The screen then closes. A preview only shows a toast.
     */
    private void uploadSuccess(){
        if(saveToServer){
            // 清除合成相关文件，并删除原始录音和草稿
            clearFilesExceptRecord();
            // The recording is deleted after clearFilesExceptRecord. Without a background track
            // the final WAV path equals this path, and the helper deliberately skips it.
            FileUtils.delete(recordWavFilePath);
            deleteDraftInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(saveToServer){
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
     * Shows the message matching the current mode and hides the loading view; intermediate files
     * are kept for a retry.
     */
    private void uploadFailed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                if(saveToServer){
                    MyToastUtils.show("保存失败,请重试");
                }else{
                    MyToastUtils.show("试听失败,请重试");
                }
            }
        });
    }

    /**
     * Removes the draft found by the recording path together with its linked background-track and
     * lyric records, when their ids are set. Nothing happens when no draft matches.
     */
    private void deleteDraftInfo(){
        AudioDraftInfo audioDraftInfo = new AudioDraftInfoDB().findByAudioPath(recordWavFilePath);
        if(audioDraftInfo!=null){
            if(audioDraftInfo.bgmId!=null){   // 删除 相关的bgm信息
                BgmInfoDB bgmInfoDB = new BgmInfoDB();
                BgmInfo bgm = bgmInfoDB.findByBgmId(audioDraftInfo.bgmId);
                bgmInfoDB.delete(bgm);
            }
            if(audioDraftInfo.lrcId!=null){   // 删除 相关的lrc信息
                LrcInfoDB lrcInfoDB = new LrcInfoDB();
                lrcInfoDB.delete(lrcInfoDB.findByLrcId(audioDraftInfo.lrcId));
            }
            new AudioDraftInfoDB().delete(audioDraftInfo);
        }
    }

    /**
     * Can be called from worker threads, so only file deletion runs here directly and all UI work
     * is posted to the UI thread.
     */
    private void mixFailed(){
        // The final WAV is deleted only when a background track exists, because otherwise it is
        // the recording itself.
        if(bgmInfo!=null){   // 有 bgm 背景音乐的话
            FileUtils.delete(finalWaveFilePath);
        }
        FileUtils.delete(finalMp3FilePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                if(saveToServer){
                    MyToastUtils.show("保存失败,请重试");
                }else{
                    MyToastUtils.show("试听失败,请重试");
                }
            }
        });
    }

    /**
     * Deletes the decoded background WAV, the mixed WAV (only when it is not the recording) and
     * the MP3, and leaves the recording in place.
     */
    private void clearFilesExceptRecord(){
        FileUtils.delete(bgmDecodeWaveFilePath);
        if(bgmInfo!=null){   // 有 bgm 背景音乐的话
            FileUtils.delete(finalWaveFilePath);
        }
        FileUtils.delete(finalMp3FilePath);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ViseLog.e("onActivityResult:"+requestCode);
        switch (requestCode){
            // 188 is the request code used by both the album and camera pickers.
            case 188:
                if(resultCode==RESULT_OK){
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Exactly one result is expected, since both pickers are single-select. The
                    // compressed path is used, which the compress option produces.
                    if(selectList!=null && selectList.size()==1){
                        String filePath = selectList.get(0).getCompressPath();
                        ViseLog.e("图片路径:"+filePath);
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if(file.exists()){
                                ImageLoader.with(this.getActivity()).load(file).into(iv_picture);
                                // Hiding the select icon lets the chosen cover show in its place.
                                iv_select_pic.setVisibility(View.INVISIBLE);
                                // Reading and base64-encoding the file run off the UI thread. The
                                // field is assigned only when that work is done.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        byte[] bytes = FileIOUtils.readFile2BytesByStream(file);
                                        String img_b64_encode = EncodeUtils.base64Encode2String(bytes);
                                        // The base64 text is prefixed as a PNG data URI, which
                                        // matches the ".png" format both pickers request.
                                        picBase64Str = "data:image/png;base64,"+img_b64_encode;
                                    }
                                }).start();
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * Cover image as a data URI; null until an image has been picked and encoded. saveAction
     * checks it before uploading.
     */
    String picBase64Str;  // 选择的封面图片base64

    @Override
    public boolean needPlayFloating() {
        return false;   //  屏蔽 悬浮窗播放
    }

    /**
     * Values of the play-button state machine kept in state; onClick moves through them, and the
     * device switch resets to State_Initial.
     */
    private final int State_Initial = 0;    //没播放,  默认
    private final int State_Playing = 1;    // 播放中
    private final int State_Paused = 2;    // 暂停
    int state = State_Initial;


    /**
     * Sends a device command with no extra payload.
     */
    private void sendSettingToDevice(String key,String value,String state) {
        sendSettingToDevice(key,value,state,null);
    }

    /**
     * The String parameter named state hides the int play-state field inside this method.
     */
    private void sendSettingToDevice(String key,String value,String state, Map<String,String> extraJson) {
        // The command is addressed to the current device from MyApp. All three callbacks are
        // empty, so the outcome of the command does not change this screen.
        new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid, key, value,state,extraJson)
                .setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void failed(int code) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
                .send();
    }
}
