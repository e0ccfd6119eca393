package com.calrevan.audio.decode;

/**
 * Callbacks of AudioDecode. They run on the thread that called the decode method.
 */
public interface DecodeOperateInterface {
    /**
     * @param progress 0..100
     */
    void updateDecodeProgress(int progress);

    void decodeSuccess();

    void decodeFail();
}
