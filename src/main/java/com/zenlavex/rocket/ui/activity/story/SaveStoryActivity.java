/*
 * Previews, mixes and uploads one recorded story: the caller supplies a recorded WAV and,
 * optionally, background-music info, and the user can play both together with separate volume
 * sliders, preview the result on the device, or save it with a title and a square cover image.
 * Both previewOnDevice and saveAction run the same chain: reuse an existing MP3, or decodeBgm then
 * audioMix, then MP3 encoding on a worker thread, then saveToServer or saveToPreview. The
 * saveToServer flag is set before this chain starts and is read again in the asynchronous
 * callbacks to choose the endpoint and the messages. The path fields hold intermediate files so a
 * later press can skip work. Moving a slider deletes the MP3 so the next press encodes again, and
 * a successful save or onDestroy removes the intermediate files.
 */
package com.zenlavex.rocket.ui.activity.story;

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

/**
 * Views are bound by ButterKnife from activity_save_story. onClick handles the play/pause toggle,
 * device preview, save and the cover picker.
 */
public class SaveStoryActivity extends AdapterHeightActivity {
    @BindView(R.id.layout_bgm)
    View layout_bgm;
    @BindView(R.id.iv_preview)
    ImageView iv_preview;
    @BindView(R.id.seekbar_bgm_volume)
    SeekBar seekbar_bgm_volume;
    @BindView(R.id.seekbar_record_volume)
    SeekBar seekbar_record_volume;
    @BindView(R.id.edit_title)
    EditText edit_title;
    @BindView(R.id.iv_picture)
    ImageView iv_picture;
    @BindView(R.id.iv_select_pic)
    View iv_select_pic;

    /**
     * Set on a worker thread after a cover image is picked. It holds the whole image as a PNG data
     * URI, and saveAction refuses to save while it is still null.
     */
    String picBase64Str;

    /**
     * Playback states used only by the preview button. The first tap goes from Initial to Playing,
     * and later taps switch between Playing and Paused. No shown code sets the state back to
     * Initial.
     */
    private final int State_Initial = 0;
    private final int State_Playing = 1;
    private final int State_Paused = 2;
    int state = State_Initial;

    AudioConfig audioConfig;
    /**
     * Owned by the caller. It is deleted only after a successful save, never by
     * clearFilesExceptRecord.
     */
    String recordWavFilePath;
    BgmInfo bgmInfo;
    MyMusicPlayer recordPlayer ;
    /**
     * Null until a decode starts. While the file it names still exists, decodeBgm reuses it
     * instead of decoding again.
     */
    String bgmDecodeWaveFilePath = null;
    /**
     * Either a newly mixed WAV or, when there is no background music, the same path as
     * recordWavFilePath. For that reason every delete of it is guarded by bgmInfo != null.
     */
    String finalWaveFilePath = null;
    /**
     * Encoded result. If this file exists, preview and save upload it directly, so anything that
     * changes volumes must delete it.
     */
    String finalMp3FilePath = null;
    /**
     * True for save and false for preview. It is read after the asynchronous encode and upload, so
     * it must be set before the chain starts.
     */
    boolean saveToServer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are stopped so audio does not outlive the screen. The background player is
        // app-wide, taken from MyApp, while recordPlayer belongs to this activity.
        recordPlayer.stop();
        MyApp.getInstance().getBgmPlayer().stop();
        // Removes the decoded, mixed and MP3 files but keeps the recording.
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
    }

    @Override
    protected void initData() {
        // All three come from the launching intent. A null bgmInfo means a recording-only story,
        // and every background-music branch below tests for that.
        audioConfig = (AudioConfig) getIntent().getSerializableExtra("AudioConfig");
        recordWavFilePath = getIntent().getStringExtra("RecordWavFilePath");
        bgmInfo = (BgmInfo) getIntent().getSerializableExtra("BgmInfo");
        recordPlayer = new MyMusicPlayer() ;
        //没有背景音乐时隐藏背景音乐音量控制
        if(bgmInfo==null){
            // INVISIBLE rather than GONE, so the layout keeps its space.
            layout_bgm.setVisibility(View.INVISIBLE);
        }

        seekbar_bgm_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //播放中和暂停中可调节音量
                if(state!=State_Initial) {
                    // Converts the slider position to a 0..1 gain, for example progress 30 with
                    // max 100 gives 0.3. In the Initial state nothing is playing yet, and
                    // startPlay reads the slider positions itself when playback starts.
                    float volume = progress * 1.0f / seekBar.getMax();
                    MyApp.getInstance().getBgmPlayer().setVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //最终合成mp3文件需要重新生成
                FileUtils.delete(finalMp3FilePath);
            }
        });


        seekbar_record_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //播放中和暂停中可调节音量
                if(state!=State_Initial) {
                    float volume = progress * 1.0f / seekBar.getMax();
                    recordPlayer.setVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //最终合成mp3文件需要重新生成
                FileUtils.delete(finalMp3FilePath);
            }
        });

        // Only logged. The duration is not used elsewhere in this method.
        float duration = AudioUtils.getDuration(recordWavFilePath);
        ViseLog.e(" 录音 duration："+duration);
    }

    @OnClick({R.id.iv_preview, R.id.btn_preview_on_device, R.id.btn_save,R.id.layout_select_pic})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preview_on_device:
                previewOnDevice();
                break;
            case R.id.btn_save:
                saveAction();
                break;
            case R.id.iv_preview:
                // The state is updated before the player call, so pressing the button again always
                // sees the new state.
                switch (state) {
                    case State_Initial:
                        state = State_Playing;
                        startPlay();
                        break;
                    case State_Paused:
                        state = State_Playing;
                        resumePlay();
                        break;
                    case State_Playing:
                        state = State_Paused;
                        pausePlay();
                        break;
                }
                break;
            case R.id.layout_select_pic:
                // setAutoDismiss(false) makes each listener branch dismiss the dialog itself.
                // Position 0 is the camera and position 1 is the album, matching the order given
                // to setList.
                new MenuDialog.Builder(getActivity())
                        .setList(R.string.common_take_a_picture, R.string.common_from_album)
                        .setAutoDismiss(false)
                        .setListener(new MenuDialog.OnListener() {

                            @Override
                            public void onSelected(BaseDialog dialog, int position, Object data) {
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
                        }).create().show();
                break;
        }
    }

    private void startPlay() {
        iv_preview.setImageResource(R.drawable.icon_btn_pause);
        if(bgmInfo!=null) {
            // Gains are read from the sliders at start, because the live slider listeners skip the
            // Initial state.
            float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
            MyApp.getInstance().getBgmPlayer().setVolume(volume);
            MyApp.getInstance().getBgmPlayer().startPlay(bgmInfo.music_url);
            // Seeks to bgmStartTime after starting, so the preview begins at the same offset that
            // decodeBgm later passes as startTime. That keeps what is heard in step with what is
            // mixed.
            MyApp.getInstance().getBgmPlayer().seekToPlaying(bgmInfo.bgmStartTime);
        }
        float volume = seekbar_record_volume.getProgress() * 1.0f / seekbar_record_volume.getMax();
        recordPlayer.setVolume(volume);
        // The recording always plays from its beginning, alongside the background track.
        recordPlayer.startPlayFilePath(recordWavFilePath);
    }

    private void pausePlay() {
        iv_preview.setImageResource(R.drawable.icon_btn_play);
        // Also called before preview and save to silence playback while processing. The background
        // player is touched only when there is background music.
        if(bgmInfo!=null) MyApp.getInstance().getBgmPlayer().pause();
        recordPlayer.pause();
    }

    private void resumePlay() {
        iv_preview.setImageResource(R.drawable.icon_btn_pause);
        if(bgmInfo!=null)  MyApp.getInstance().getBgmPlayer().resume();
        recordPlayer.resume();
    }

    private void previewOnDevice() {
        // Set first so the encode and upload callbacks route to saveToPreview and show the preview
        // messages.
        saveToServer = false;
        pausePlay();
        showLoading();
        //最终合成的mp3文件已存在，直接发送
        if(finalMp3FilePath!=null&&new File(finalMp3FilePath).exists()){
            ViseLog.e("previewOnDevice mp3文件已存在，那么直接上传");
            saveToPreview(finalMp3FilePath);
        }else
        //混音并生成最终mp3
        if (bgmInfo != null) {
            decodeBgm();
        } else {
            // A null second argument tells audioMix to skip mixing and apply the recording volume
            // during encoding.
            audioMix(recordWavFilePath, null);
        }

    }

    private void saveAction() {
        saveToServer = true;
        // The title and cover checks run before any loading indicator or file work, so a failed
        // check only shows a toast.
        String title = edit_title.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            MyToastUtils.show(getString(R.string.please_input_create_name));
            return;
        }
        if(picBase64Str==null){
            MyToastUtils.show(getString(R.string.please_select_create_pic));
            return;
        }
        pausePlay();
        showLoading();
        //最终合成的mp3文件已存在，直接发送
        if(finalMp3FilePath!=null&&new File(finalMp3FilePath).exists()){
            ViseLog.e("saveAction mp3文件已存在，那么直接上传");
            saveToServer(finalMp3FilePath);
        }else
        //混音并生成最终mp3
        if (bgmInfo != null) {
            decodeBgm();
        } else {
            audioMix(recordWavFilePath, null);
        }
    }

    /**
     * Has three paths. A decoded file that still exists goes straight to mixing. A path whose file
     * has vanished is cleared, and the method re-runs, which then takes the decode branch once. A
     * null path starts a fresh decode on a background thread.
     */
    private void decodeBgm() {
        //解码文件存在时直接混音，解码文件已丢失时重新解码
        if (bgmDecodeWaveFilePath!=null) {
            if (new File(bgmDecodeWaveFilePath).exists()) {
                ViseLog.e("decodeBgm wav 文件已存在，那么直接mix");
                audioMix(recordWavFilePath,bgmDecodeWaveFilePath);
            } else {
                bgmDecodeWaveFilePath = null;
                decodeBgm();
            }
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decoding uses only the player's cached copy of the track. If it is not
                    // cached, or the proxy url does not map to a local file, the mix is reported
                    // as failed.
                    boolean cached = MediaPlayerCacheUtils.getInstance().isCached(bgmInfo.music_url);
                    if(cached){
                        //代理服务器url
                        String proxyUrl = MediaPlayerCacheUtils.getInstance().getProxyUrl(bgmInfo.music_url);
                        File bgmFile = UriUtils.uri2File(Uri.parse(proxyUrl));
                        if (bgmFile != null) {
                            ViseLog.e("bgmFile:" + bgmFile.getAbsolutePath());
                            // The path is stored before decoding so a later press can reuse the
                            // output. If decoding fails the file is deleted, and the next call
                            // sees it missing and resets the path.
                            bgmDecodeWaveFilePath = MConfig.getStoryDecodeWavFilePathByNowTime(getActivity());
                            // Both values are divided by 1000 to give seconds, for example a
                            // bgmStartTime of 15000 becomes 15.0. The end is the full track
                            // duration, so decoding runs from the chosen offset to the end of the
                            // track.
                            double startTime = bgmInfo.bgmStartTime * 1.f / 1000;
                            double endTime = AudioUtils.getDuration(bgmFile.getAbsolutePath()) * 1.f / 1000;
                            ViseLog.e("startTime:" + startTime + "  endTime:" + endTime);
                            AudioDecode.getInstance()
                                    .convertMusicFileToWaveFile(bgmFile.getAbsolutePath(),
                                            bgmDecodeWaveFilePath,
                                            startTime, endTime,
                                            new DecodeOperateInterface() {
                                                @Override
                                                public void updateDecodeProgress(int decodeProgress) {

                                                }

                                                @Override
                                                public void decodeSuccess() {
                                                    // audioMix starts its own thread, so this callback
                                                    // returns at once.
                                                    audioMix(recordWavFilePath, bgmDecodeWaveFilePath);
                                                }

                                                @Override
                                                public void decodeFail() {
                                                    //解码失败，删除不完整的解码文件
                                                    FileUtils.delete(bgmDecodeWaveFilePath);
                                                    SaveStoryActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mixFailed();
                                                        }
                                                    });
                                                }
                                            });
                        } else {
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
     * Runs on a worker thread. The parameters shadow the fields of the same name. With background
     * music the two WAVs are mixed at the slider gains and encoded as they are. Without it the
     * recording is encoded directly and the encoder applies the recording gain, for example slider
     * 80/100 gives 0.8.
     */
    private void audioMix(String recordWavFilePath, String bgmWavFilePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean needChangeVolume;
                    float volume = 0f;
                    //有背景音乐时先混音，否则直接使用录音文件
                    if (bgmWavFilePath != null) {
                        // False because the gains were already applied by mixAudio; applying them
                        // again in the encoder would scale the audio twice.
                        needChangeVolume = false;
                        AudioInfo musicInfo1 = AudioInfo.createAudioFromFile(new File(recordWavFilePath));
                        AudioInfo musicInfo2 = AudioInfo.createAudioFromFile(new File(bgmWavFilePath));
                        float recordVolume = seekbar_record_volume.getProgress() * 1.0f / seekbar_record_volume.getMax();
                        float bgmVolume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
                        finalWaveFilePath = MConfig.getStoryMixedWavFilePathByNowTime(getActivity());
                        boolean success = AudioMixUtils.mixAudio(musicInfo1, musicInfo2, new File(finalWaveFilePath),recordVolume,bgmVolume);
                        if (!success) {
                            ViseLog.e("合成失败");
                            // Returns without encoding, so no MP3 is produced for this attempt.
                            mixFailed();
                            return;
                        } else {
                            ViseLog.e("合成成功 mixedFilePath：" + finalWaveFilePath);
                        }
                    } else {
                        // With no background music the recording itself is the encoder input, so
                        // no intermediate WAV is created.
                        finalWaveFilePath = recordWavFilePath;
                        needChangeVolume = true;
                        volume = seekbar_record_volume.getProgress() * 1.0f / seekbar_record_volume.getMax();
                    }
                    // A new timestamped path is generated on each encode. It becomes the cache
                    // that later presses check for.
                    finalMp3FilePath = MConfig.getStoryFinalMp3FilePathByNowTime(getActivity());
                    // The encoder is a shared instance, so its listener is replaced on every run
                    // and must be set before start.
                    Mp3Encode.getInstance().setMp3EncodeListener(new Mp3Encode.Mp3EncodeListener() {
                        @Override
                        public void onFinish(File mp3File) {
                            // Only a WAV produced by the mix is deleted; otherwise
                            // finalWaveFilePath is the caller's recording.
                            if(bgmWavFilePath!=null) {
                                //删除混音后的wave
                                FileUtils.delete(finalWaveFilePath);
                            }
                            // The flag is read here at encode time, so it reflects whichever
                            // button started this run.
                            if (saveToServer) {
                                saveToServer(finalMp3FilePath);
                            } else {
                                saveToPreview(finalMp3FilePath);
                            }
                        }
                        @Override
                        public void onFailed(Exception e) {
                            mixFailed();
                        }
                    });
                    Mp3Encode.getInstance().start(AudioConfigFactory.createDefaultConfig(),finalWaveFilePath,
                            finalMp3FilePath,needChangeVolume,volume);

                } catch (Exception e1) {
                    // Any exception during mixing or encoder setup ends in mixFailed, which clears
                    // partial output and hides the loading indicator.
                    mixFailed();
                }
            }
        }).start();
    }


    /**
     * Without storage permission it requests the permission and, once granted, calls itself again
     * so the else branch opens the gallery. A permanent denial sends the user to the app's
     * settings page. The gallery allows one image, square-cropped and compressed to PNG, and
     * returns through onActivityResult with CHOOSE_REQUEST.
     */
    private void selectPicFromAlbum() {
        // 判断有没有SD读写权限
        if (!XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            selectPicFromAlbum();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            if (never) {
                                toast(R.string.common_permission_fail);
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(getActivity(), true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        } else {
            ViseLog.e(" 权限满足");
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .enableCrop(true)
                    .isCamera(false)
                    .compress(true)
                    .imageFormat(".png")
                    .rotateEnabled(false)
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * Same permission-then-retry pattern as selectPicFromAlbum, but for the camera. It uses the
     * same crop, format and request code, so onActivityResult handles both sources alike.
     */
    private void takePhoto() {
        // 判断有没有拍照权限
        if (!XXPermissions.isHasPermission(getActivity(), Permission.CAMERA)) {
            XXPermissions.with(this)
                    .permission(Permission.CAMERA)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            takePhoto();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            if (never) {
                                toast(R.string.common_permission_fail);
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(getActivity(), true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        } else {
            ViseLog.e(" 权限满足");
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .enableCrop(true)
                    .compress(true)
                    .imageFormat(".png")
                    .rotateEnabled(false)
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }


    /**
     * Multipart upload of the MP3 under the field name userFile, together with the title, the
     * base64 cover, the current device's device_pid and user_story_id "0". Success and failure go
     * through uploadSuccess and uploadFailed, and onComplete also hides the loading indicator on
     * the UI thread.
     */
    private void saveToServer(String finalMp3FilePath) {
        File file = new File(finalMp3FilePath);
        Map<String,String> param = new HashMap<>();
        param.put("story_title",edit_title.getText().toString().trim());
        param.put("story_header",picBase64Str);
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        param.put("user_story_id","0");
        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-cz-story/upload-user-story", "userFile", file.getName(), finalMp3FilePath, param,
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
                        SaveStoryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });
    }


    /**
     * Sends only the MP3 and device_pid to a different endpoint for temporary playback on the
     * device. No title or cover is needed, so preview skips the checks that saveAction makes.
     */
    private void saveToPreview(String finalMp3FilePath) {
        File file = new File(finalMp3FilePath);
        Map<String,String> param = new HashMap<>();
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-cz-story/play-user-tmp-story", "userFile", file.getName(), finalMp3FilePath, param,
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
                        SaveStoryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });

    }

    /**
     * On save, all intermediate files and the recording are deleted before the screen closes. On
     * preview, every file is kept so another preview or a save can reuse the MP3 without mixing
     * again.
     */
    private void uploadSuccess() {
        if(saveToServer) {
            clearFilesExceptRecord();
            FileUtils.delete(recordWavFilePath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (saveToServer) {
                        MyToastUtils.show("保存成功");
                        finish();
                    } else {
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
     * Files are kept, so a retry can upload the existing MP3 directly.
     */
    private void uploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                if(saveToServer) {
                    MyToastUtils.show("保存失败,请重试");
                }else {
                    MyToastUtils.show("试听失败,请重试");
                }
            }
        });
    }




    /**
     * Can be called from worker threads, so the file deletes run there and only the UI work is
     * posted to the main thread. It clears the mixed WAV (only when there is background music,
     * since otherwise that path is the recording) and the partial MP3, so the next attempt
     * rebuilds them. The decoded background WAV is left for reuse.
     */
    private void mixFailed() {
        if(bgmInfo!=null) {
            FileUtils.delete(finalWaveFilePath);
        }
        FileUtils.delete(finalMp3FilePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                if(saveToServer) {
                    MyToastUtils.show("保存失败,请重试");
                }else {
                    MyToastUtils.show("试听失败,请重试");
                }
            }
        });
    }


    /**清理除了录音文件之外的文件*/
    private void clearFilesExceptRecord() {
        //背景音乐的解码文件
        FileUtils.delete(bgmDecodeWaveFilePath);
        //混合后的wav文件
        if(bgmInfo!=null) {
            // Without background music finalWaveFilePath is the recording, which this method must
            // not delete.
            FileUtils.delete(finalWaveFilePath);
        }
        //整个过程的mp3
        FileUtils.delete(finalMp3FilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 结果回调
        super.onActivityResult(requestCode, resultCode, data);
        ViseLog.e("onActivityResult:" + requestCode);
        // Only successful results from the picture selector are handled, and exactly one image is
        // expected.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() == 1) {
                // 图片选择结果回调
                String path = selectList.get(0).getCompressPath();
                ViseLog.e("图片路径:" + path);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        // The preview updates immediately, while the base64 text is built on a
                        // worker thread. Until that finishes, picBase64Str keeps its previous
                        // value.
                        ImageLoader.with(getActivity()).load(file).into(iv_picture);
                        iv_select_pic.setVisibility(View.INVISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] imageData = FileIOUtils.readFile2BytesByStream(file);
                                String encoded = EncodeUtils.base64Encode2String(imageData);
                                // The data URI prefix names PNG to match imageFormat(".png") in
                                // both picker configurations.
                                picBase64Str = "data:image/png;base64,"+encoded;
                            }
                        }).start();
                    }
                }
            }
        }
    }
}
