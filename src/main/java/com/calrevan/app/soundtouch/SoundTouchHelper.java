/*
 * Wraps one SoundTouch instance, created on first use, behind a holder-class singleton that
 * readResolve also returns. setParamer stores speed, semitone pitch and a percentage tempo on that
 * shared instance, and startProgress then runs processFile from one path to another. Parameters
 * must therefore be set before processing.
 */
package com.calrevan.app.soundtouch;

import net.surina.soundtouch.SoundTouch;

public class SoundTouchHelper {
    private SoundTouchHelper() {
    }

    public static SoundTouchHelper getInstance() {
        return SoundTouchHelperHold.INSTANCE;
    }

    private static class SoundTouchHelperHold {
        static final SoundTouchHelper INSTANCE = new SoundTouchHelper();
    }

    private Object readResolve() {
        return getInstance();
    }

    private SoundTouch soundTouch;

    private SoundTouch getSoundTouch() {
        if (soundTouch == null) {
            soundTouch = new SoundTouch();
        }
        return soundTouch;
    }

    public void setParamer(float speed, float pitchSemiTones, int tempo) {
        getSoundTouch().setSpeed(speed);

        getSoundTouch().setPitchSemiTones(pitchSemiTones);

        // tempo 以百分比传入
        getSoundTouch().setTempo(tempo * 0.01f);

    }


    /**
     * @param srcPath 原始文件路径
     * @param tgtPath 处理之后文件路径
     */
    public boolean startProgress(String srcPath, String tgtPath) {
        // A processFile return of 0 counts as success; any other value gives false.
        boolean flag= getSoundTouch().processFile(srcPath, tgtPath) == 0;
        return flag;
    }
}
