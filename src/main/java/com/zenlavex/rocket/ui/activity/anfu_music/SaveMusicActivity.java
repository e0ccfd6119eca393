/*
 * Turns a finished voice recording, optionally with background music, into an MP3 and uploads it,
 * either as a saved creation with a title and square cover picture or as a temporary clip sent to
 * the current device for listening. Both actions follow the same chain: reuse an existing MP3 if
 * one is still on disk, otherwise decodeBgm (only when background music exists), then audioMix,
 * then the MP3 encoder, then saveToServer or saveToPreview, ending in uploadSuccess, uploadFailed
 * or mixFailed. The path fields for the decoded, mixed and final files act as a cache shared by
 * these steps, and releasing either volume slider deletes the MP3 so the next action re-mixes. The
 * saveToServer flag, set when an action starts, is read by the asynchronous callbacks to choose
 * the endpoint, messages and cleanup.
 */
package com.zenlavex.rocket.ui.activity.anfu_music;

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
import com.zenlavex.audio.AudioConfig;
import com.zenlavex.audio.AudioConfigFactory;
import com.zenlavex.audio.AudioInfo;
import com.zenlavex.audio.AudioUtils;
import com.zenlavex.audio.decode.AudioDecode;
import com.zenlavex.audio.decode.DecodeOperateInterface;
import com.zenlavex.audio.encode.Mp3Encode;
import com.zenlavex.audio.mediaplayer.MediaPlayerCacheUtils;
import com.zenlavex.audio.mix.AudioMixUtils;
import com.zenlavex.base.BaseDialog;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BgmInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.music_player.MyMusicPlayer;
import com.zenlavex.rocket.ui.dialog.MenuDialog;
import com.zenlavex.rocket.utils.GlideEngine;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveMusicActivity extends AdapterHeightActivity {

    /**
     * Stops both players and deletes the intermediate files, but leaves the recording WAV, which
     * only a successful save removes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordPlayer.stop();
        // The background-music player is held by the application object rather than this screen,
        // so it must be stopped here or playback would continue after the screen closes.
        MyApp.getInstance().getBgmPlayer().stop();

        clearFilesExceptRecord();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_music;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();

        setTitle("保存创作");
        setLeftIcon(R.drawable.icon_back_new_dark);
    }

    /**
     * Hidden in initData when no background music was passed, leaving only the recording volume
     * control in use.
     */
    @BindView(R.id.layout_bgm)
    View layout_bgm;

    @BindView(R.id.seekbar_record_volume)
    SeekBar seekbar_record_volume;

    @BindView(R.id.seekbar_bgm_volume)
    SeekBar seekbar_bgm_volume;

    @BindView(R.id.iv_preview)
    ImageView iv_preview;

    @BindView(R.id.edit_title)
    EditText edit_title;

    @BindView(R.id.iv_select_pic)
    View iv_select_pic;

    @BindView(R.id.iv_picture)
    ImageView iv_picture;

    AudioConfig audioConfig;
    /**
     * Null means the creation is the recording alone; playback, mixing and file deletion all
     * branch on this.
     */
    BgmInfo bgmInfo;

    MyMusicPlayer recordPlayer;

    /**
     * Source recording; it doubles as the encoder input when there is no background music, so
     * cleanup code avoids deleting it until a save succeeds.
     */
    String recordWavFilePath;

    /**
     * A PNG data URI of the chosen cover, sent as header_pic when saving.
     */
    String picBase64Str;

    /**
     * True for the save action, false for preview on device; read later on worker and network
     * callback threads.
     */
    boolean saveToServer;

    @Override
    protected void initData() {
        // Extras from the recording screen; BgmInfo may be absent, which is the no-music case.
        audioConfig = (AudioConfig) getIntent().getSerializableExtra("AudioConfig");
        recordWavFilePath = getIntent().getStringExtra("RecordWavFilePath");
        bgmInfo = (BgmInfo) getIntent().getSerializableExtra("BgmInfo");

        recordPlayer = new MyMusicPlayer();

        if (bgmInfo == null) {
            // INVISIBLE rather than GONE keeps the layout space the music controls would take.
            layout_bgm.setVisibility(View.INVISIBLE);
        }

        seekbar_bgm_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before the first play nothing is running, so the value is only picked up when
                // startPlay reads the slider; progress 30 of max 100 gives a player volume of 0.3.
                if (state != State_Initial) {
                    float volume = progress * 1.0f / seekBar.getMax();
                    MyApp.getInstance().getBgmPlayer().setVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Deleting the encoded MP3 when the finger is lifted makes the next preview or
                // save fail the file.exists() check and mix again with the new volumes.
                FileUtils.delete(finalMp3FilePath);
            }
        });

        seekbar_record_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the music slider: only a running player gets the live volume, and
                // startPlay reads the slider otherwise.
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
                // Invalidates the cached MP3 so the changed recording volume is applied on the
                // next mix.
                FileUtils.delete(finalMp3FilePath);
            }
        });

        // The duration is only logged.
        float duration = AudioUtils.getDuration(recordWavFilePath);
        ViseLog.e(" 录音 duration：" + duration);
    }

    @OnClick({R.id.iv_preview, R.id.layout_select_pic, R.id.btn_save, R.id.btn_preview_on_device})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_preview_on_device: {
                previewOnDevice();
                break;
            }

            case R.id.btn_save: {
                saveAction();
                break;
            }

            case R.id.iv_preview:
                // Three-state toggle: the first tap starts both players from the beginning, later
                // taps alternate between pause and resume; no shown code returns the state to
                // State_Initial.
                switch (state) {
                    case State_Initial: {
                        state = State_Playing;
                        startPlay();
                        break;
                    }
                    case State_Playing: {
                        state = State_Paused;
                        pausePlay();
                        break;
                    }
                    case State_Paused: {
                        state = State_Playing;
                        resumePlay();
                        break;
                    }
                }
                break;

            case R.id.layout_select_pic: {
                // Auto-dismiss is off, so each listener dismisses the dialog itself; positions 0
                // and 1 follow the order of the string array, camera then album.
                new MenuDialog.Builder(getActivity())
                        .setList(new int[]{R.string.common_take_a_picture, R.string.common_from_album})

                        .setAutoDismiss(false)
                        .setListener(new MenuDialog.OnListener() {

                            @Override
                            public void onSelected(BaseDialog dialog, int position, Object object) {
                                dialog.dismiss();
                                switch (position) {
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

                        })
                        .create().show();
                break;
            }
        }
    }
    private final int State_Initial = 0;
    private final int State_Playing = 1;
    private final int State_Paused = 2;
    /**
     * Current preview state, changed by onClick and pausePlay and read by the slider listeners.
     */
    int state = State_Initial;


    /**
     * Volumes are set before playback starts so the first audio is already at the slider levels.
     */
    private void startPlay() {
        iv_preview.setImageResource(R.drawable.icon_btn_pause);
        if (bgmInfo != null) {
            float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
            MyApp.getInstance().getBgmPlayer().setVolume(volume);

            MyApp.getInstance().getBgmPlayer().startPlay(bgmInfo.music_url);
            // Starts the music at bgmStartTime, the same millisecond offset decodeBgm uses as the
            // start of the decoded span, so the preview lines up with the mix.
            MyApp.getInstance().getBgmPlayer().seekToPlaying(bgmInfo.bgmStartTime);
        }

        float volume = seekbar_record_volume.getProgress() * 1.0f / seekbar_record_volume.getMax();
        recordPlayer.setVolume(volume);
        recordPlayer.startPlayFilePath(recordWavFilePath);
    }

    /**
     * Also called by previewOnDevice and saveAction, so it moves Playing to Paused itself; from
     * State_Initial the state stays unchanged and only the icon and pause calls apply.
     */
    private void pausePlay() {
        if (state == State_Playing) {
            state = State_Paused;
        }
        iv_preview.setImageResource(R.drawable.icon_btn_play);
        if (bgmInfo != null) {
            MyApp.getInstance().getBgmPlayer().pause();
        }
        recordPlayer.pause();
    }

    private void resumePlay() {
        iv_preview.setImageResource(R.drawable.icon_btn_pause);
        if (bgmInfo != null) {
            MyApp.getInstance().getBgmPlayer().resume();
        }
        recordPlayer.resume();
    }

    /**
     * Output paths from the last mix, named by creation time; they stay set after the files are
     * deleted, so every reuse check also tests file.exists().
     */
    String bgmDecodeWaveFilePath = null;
    String finalWaveFilePath = null;
    String finalMp3FilePath = null;

    /**
     * Runs the same pipeline as saving but without the title or cover checks, and uploads to the
     * temporary-listening endpoint.
     */
    private void previewOnDevice(){
        saveToServer = false;
        pausePlay();
        showLoading();

        // An MP3 still on disk means no slider moved since it was encoded, so it is uploaded again
        // without re-mixing.
        if (finalMp3FilePath != null) {
            File file = new File(finalMp3FilePath);
            if (file.exists()) {
                ViseLog.e("previewOnDevice mp3文件已存在，那么直接上传");
                saveToPreview(finalMp3FilePath);
                return;
            }
        }

        if (bgmInfo != null) {
            decodeBgm();
        }else {
            audioMix(recordWavFilePath, null);
        }
    }
    /**
     * Title and cover are checked before playback is paused or any work starts, so a rejected save
     * leaves the preview untouched.
     */
    private void saveAction() {
        saveToServer = true;
        String title = edit_title.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            MyToastUtils.show(getString(R.string.please_input_create_name));
            return;
        }

        // picBase64Str is encoded on a background thread after a picture is chosen; until that
        // finishes it stays null and saving is refused.
        if (picBase64Str == null) {
            MyToastUtils.show(getString(R.string.please_select_create_pic));
            return;
        }

        pausePlay();
        showLoading();

        // Reuses an MP3 made by an earlier preview or failed upload when the volumes have not
        // changed.
        if (finalMp3FilePath != null) {
            File file = new File(finalMp3FilePath);
            if (file.exists()) {
                ViseLog.e("saveAction mp3文件已存在，那么直接上传");
                saveToServer(finalMp3FilePath);
                return;
            }
        }

        if (bgmInfo != null) {
            decodeBgm();
        }else {
            audioMix(recordWavFilePath, null);
        }
    }

    /**
     * Produces a WAV of the background music from bgmStartTime to the end of the track, but only
     * from the player's cache; when the music is not fully cached the action ends in mixFailed.
     */
    private void decodeBgm(){
        if (bgmDecodeWaveFilePath != null) {
            File file = new File(bgmDecodeWaveFilePath);
            if (file.exists()) {
                ViseLog.e("decodeBgm wav 文件已存在，那么直接mix");
                audioMix(recordWavFilePath, bgmDecodeWaveFilePath);
            }
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a new thread because cache lookup, duration reading and decoding
                    // touch files.
                    boolean cached = MediaPlayerCacheUtils.getInstance().isCached(bgmInfo.music_url);
                    if (cached) {
                        String url = MediaPlayerCacheUtils.getInstance().getProxyUrl(bgmInfo.music_url);

                        // The proxy URL from the cache points at a local file, which is turned
                        // back into a File for the decoder.
                        File bgmFile = UriUtils.uri2File(Uri.parse(url));
                        if (bgmFile != null) {
                            ViseLog.e("bgmFile:" + bgmFile.getAbsolutePath());
                            bgmDecodeWaveFilePath = MConfig.getDecodeWavFilePathByNowTime(getActivity());

                            // Milliseconds to seconds: a bgmStartTime of 15000 gives 15.0; endTime
                            // is the whole track's duration, so the decoded span runs from the
                            // offset to the end.
                            double startTime = bgmInfo.bgmStartTime * 1.0f / 1000;
                            double endTime = AudioUtils.getDuration(bgmFile.getAbsolutePath()) * 1.0f / 1000;

                            ViseLog.e("startTime:" + startTime + "  endTime:" + endTime);

                            AudioDecode.getInstance().convertMusicFileToWaveFile(bgmFile.getAbsolutePath(), bgmDecodeWaveFilePath, startTime, endTime, new DecodeOperateInterface() {
                                @Override
                                public void updateDecodeProgress(int decodeProgress) {

                                }

                                @Override
                                public void decodeSuccess() {
                                    // The decode callback continues straight into mixing; audioMix
                                    // starts its own thread.
                                    audioMix(recordWavFilePath, bgmDecodeWaveFilePath);
                                }

                                @Override
                                public void decodeFail() {
                                    // The path is reset to null so the next attempt decodes again
                                    // instead of taking the reuse branch above.
                                    FileUtils.delete(bgmDecodeWaveFilePath);
                                    bgmDecodeWaveFilePath = null;
                                    SaveMusicActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mixFailed();
                                        }
                                    });
                                }
                            });
                        } else {
                            // mixFailed posts its UI work to the main thread itself, so it can be
                            // called from this worker thread.
                            mixFailed();
                        }
                    } else {
                        mixFailed();
                    }
                }
            }).start();
        }
    }
    /**
     * With background music, mixes the two WAVs into a new file at the slider volumes; without it,
     * hands the recording straight to the encoder and lets the encoder apply the recording volume.
     * Either way the result is encoded to a new MP3 and uploaded according to saveToServer.
     */
    private void audioMix(String recordWavFilePath, String bgmWavFilePath){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean needChangeVolume = false;
                    float volume = 0;

                    if (bgmWavFilePath != null) {
                        AudioInfo recordAudio = AudioInfo.createAudioFromFile(new File(recordWavFilePath));
                        AudioInfo bgmAudio = AudioInfo.createAudioFromFile(new File(bgmWavFilePath));

                        float recordVolume = seekbar_record_volume.getProgress() * 1.0f / seekbar_record_volume.getMax();
                        float bgmVolume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();

                        finalWaveFilePath = MConfig.getMixedWavFilePathByNowTime(getActivity());
                        // Both volumes are slider fractions; with record at 80 of 100 and music at
                        // 40 of 100, the recording is mixed at 0.8 and the music at 0.4.
                        boolean mixSuccess = AudioMixUtils.mixAudio(recordAudio, bgmAudio, new File(finalWaveFilePath), recordVolume, bgmVolume);
                        if (!mixSuccess) {
                            ViseLog.e("合成失败");
                            mixFailed();
                            return;
                        }
                        ViseLog.e("合成成功 mixedFilePath：" + finalWaveFilePath);
                    }else {
                        // The recording itself becomes the encoder input, which is why every
                        // deletion of finalWaveFilePath is guarded by a background-music check.
                        finalWaveFilePath = recordWavFilePath;
                        needChangeVolume = true;
                        volume = seekbar_record_volume.getProgress() * 1.0f / seekbar_record_volume.getMax();
                    }

                    // A fresh time-based name, so the path the sliders delete always refers to the
                    // latest encoding.
                    finalMp3FilePath = MConfig.getFinalMp3FilePathByNowTime(getActivity());

                    // The listener is set on the encoder singleton before start, so the callback
                    // for this run reaches this screen.
                    Mp3Encode.getInstance().setMp3EncodeListener(new Mp3Encode.Mp3EncodeListener() {
                        public void onFinish(File mp3File) {
                            // Only a mixed WAV is removed after encoding; when there is no
                            // background music this path is the recording and must be kept.
                            if (bgmWavFilePath != null) {
                                FileUtils.delete(finalWaveFilePath);
                            }

                            if (saveToServer) {
                                saveToServer(finalMp3FilePath);
                            }else {
                                saveToPreview(finalMp3FilePath);
                            }
                        }

                        public void onFailed(Exception e) {
                            mixFailed();
                        }
                    });
                    // Encodes with the default config rather than the one passed in the intent;
                    // needChangeVolume is true only in the no-music case.
                    Mp3Encode.getInstance().start(AudioConfigFactory.createDefaultConfig(), finalWaveFilePath, finalMp3FilePath, needChangeVolume, volume);
                }catch (Exception e) {
                    mixFailed();
                }
            }
        }).start();

    }

    /**
     * Opens the gallery for one image, cropped 1:1 and output as PNG; the result comes back in
     * onActivityResult under request code 188. Without storage permission it asks first and calls
     * itself again once granted.
     */
    private void selectPicFromAlbum() {
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            ViseLog.e(" 权限满足");
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .enableCrop(true)
                    .isCamera(false)
                    .compress(true)// 是否压缩[true or false]
                    .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
                    .rotateEnabled(false) // 裁剪是否可旋转图片[true or false]
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(188);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            selectPicFromAlbum();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // When quick is true, the failure toast is shown and the app's
                            // permission settings page is opened; otherwise only the hint toast
                            // appears.
                            if (quick) {
                                toast(R.string.common_permission_fail);
                                XXPermissions.gotoPermissionSettings(getActivity(), true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }

    /**
     * Camera counterpart of selectPicFromAlbum, with the same crop, format and request code, so
     * both paths end in the same result handling.
     */
    private void takePhoto() {
        if (XXPermissions.isHasPermission(getActivity(), Permission.CAMERA)) {
            ViseLog.e(" 权限满足");
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)
                    .compress(true)// 是否压缩[true or false]
                    .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
                    .rotateEnabled(false) // 裁剪是否可旋转图片[true or false]
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(188);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.CAMERA)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            takePhoto();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // Same denial handling as the album path: settings page when quick is
                            // true, hint toast otherwise.
                            if (quick) {
                                toast(R.string.common_permission_fail);
                                XXPermissions.gotoPermissionSettings(getActivity(), true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }

    /**
     * Multipart upload of the MP3 as field userFile, plus title, cover data URI and the current
     * device id; the outcome callbacks decide between success and failure handling.
     */
    private void saveToServer(String finalMp3FilePath) {
        File file = new File(finalMp3FilePath);

        Map<String, String> param = new HashMap<>();
        param.put("title", edit_title.getText().toString().trim());
        param.put("header_pic", picBase64Str);
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-cz/upload-user-anfu-music", "userFile", file.getName(), finalMp3FilePath, param, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(final String response) {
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
                // Callbacks may arrive off the main thread, so the loading indicator is cleared
                // through runOnUiThread.
                SaveMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    /**
     * Upload to the temporary-listening endpoint with only the device id; no files are deleted, so
     * a later save can reuse this MP3 if the sliders stay put.
     */
    private void saveToPreview(String finalMp3FilePath) {
        File file = new File(finalMp3FilePath);

        Map<String, String> param = new HashMap<>();
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-cz/play-user-tmp-anfu-music", "userFile", file.getName(), finalMp3FilePath, param, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(final String response) {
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
                SaveMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    /**
     * After a real save, every generated file and the recording are deleted and the screen
     * finishes; after a preview, only a toast is shown and the files are kept for reuse.
     */
    private void uploadSuccess() {
        if (saveToServer) {
            clearFilesExceptRecord();
            // The recording is deleted only here, once the server has accepted the save.
            FileUtils.delete(recordWavFilePath);

            SaveMusicActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (saveToServer) {
                        MyToastUtils.show("保存成功");
                        finish();
                    }else {
                        MyToastUtils.show("已发送到设备进行试听");
                    }

                    showComplete();
                }
            });
        }else {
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
     * Files are kept on upload failure, so a retry finds the MP3 on disk and uploads it without
     * mixing again.
     */
    private void uploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                if (saveToServer) {
                    MyToastUtils.show("保存失败,请重试");
                }else {
                    MyToastUtils.show("试听失败,请重试");
                }
            }
        });
    }

    /**
     * Removes the partial outputs of a failed decode, mix or encode; the WAV deletion is limited
     * to the background-music case so the recording is never removed.
     */
    private void mixFailed() {
        if (bgmInfo != null) {
            FileUtils.delete(finalWaveFilePath);
        }
        FileUtils.delete(finalMp3FilePath);
        SaveMusicActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                if (saveToServer) {
                    MyToastUtils.show("保存失败,请重试");
                }else {
                    MyToastUtils.show("试听失败,请重试");
                }
            }
        });
    }

    /**
     * Deletes the decoded music, the mixed WAV (music case only) and the MP3, leaving
     * recordWavFilePath in place.
     */
    private void clearFilesExceptRecord(){
        FileUtils.delete(bgmDecodeWaveFilePath);
        if (bgmInfo != null) {
            FileUtils.delete(finalWaveFilePath);
        }
        FileUtils.delete(finalMp3FilePath);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ViseLog.e("onActivityResult:" + requestCode);

        if (resultCode == RESULT_OK) {
            // 188 is the request code used by both picture pickers; any other result, or a
            // cancelled one, is ignored.
            if (requestCode == 188) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Single selection mode should give exactly one item; anything else is treated as
                // no choice.
                if (selectList == null || selectList.size() != 1) {
                    return;
                }
                // The compressed file is read because compress(true) was set on both pickers.
                String path = selectList.get(0).getCompressPath();
                ViseLog.e("图片路径:" + path);

                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        ImageLoader.with(getActivity()).load(file).into(iv_picture);
                        iv_select_pic.setVisibility(View.INVISIBLE);

                        // Cleared before encoding starts so the previous picture's data is not
                        // sent while the new one is on screen.
                        picBase64Str = null;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] imageData = FileIOUtils.readFile2BytesByStream(file);
                                // The data URI says PNG, matching the imageFormat both pickers
                                // request.
                                final String encoded = "data:image/png;base64," + EncodeUtils.base64Encode2String(imageData);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Assigned on the main thread, where saveAction reads it,
                                        // once encoding finishes.
                                        picBase64Str = encoded;
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }


    }
}
