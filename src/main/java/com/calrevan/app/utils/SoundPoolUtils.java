/*
 * Plays raw audio resources through a SoundPool with up to 16 simultaneous streams, loading each
 * resource on its first request. soundsLoadedMap maps sample IDs back to resource IDs while loads
 * finish. playIdMap maps resource IDs to their loaded sample IDs.
 */
package com.calrevan.app.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

//使用SoundPool 管理音频
public class SoundPoolUtils implements SoundPool.OnLoadCompleteListener {

    SoundPool mSoundPool;

    private Context context;

    //音频
    private Map<Integer, Integer> soundsLoadedMap;
    private Map<Integer,Integer> playIdMap;

    public SoundPoolUtils(Context context) {
        this.context = context;
        this.soundsLoadedMap = new HashMap<>();
        this.playIdMap = new HashMap<>();

        createSoundPoolIfNeeded();
    }

    private void createSoundPoolIfNeeded() {
        if (mSoundPool == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes audioAttrib = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(16).setAudioAttributes(audioAttrib);
                mSoundPool = builder.build();
            }else {
                mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
            }
        }

        mSoundPool.setOnLoadCompleteListener(this);
    }


    /**
     * 播放音频
     */
    public void playMusic(int sound) {
        // Example: the first playMusic(r) loads r, say as sample 1, and records 1→r.
        // onLoadComplete then records r→1 and calls playMusic(r) again, which now plays sample 1.
        // Later calls play at once, but a request made while a load is still pending starts
        // another load.
        if(playIdMap.containsKey(sound)){
            mSoundPool.play(playIdMap.get(sound), 1, 1, 0, 0, 1);
        }else{
            int soundId = mSoundPool.load(context, sound, 1);
            soundsLoadedMap.put(soundId,sound);
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
        // A nonzero status means the load failed; nothing is recorded, so the next request loads
        // again.
        if(status == 0){ //成功加载
            Integer resId = soundsLoadedMap.get(sampleId);
            playIdMap.put(resId,sampleId);
            playMusic(resId);
        }
    }
}
