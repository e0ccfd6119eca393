package com.calrevan.audio;

/**
 * Helpers shared by the recorders.
 */
public class CommonFunction {

    /**
     * Turns 16-bit samples into bytes, two per sample. With isBigEnding false the low byte comes
     * first (little-endian, the PCM order, see Constant.isBigEnding).
     */
    public static byte[] GetByteBuffer(short[] shortArray, boolean isBigEnding) {
        byte[] byteArray = new byte[shortArray.length * 2];
        for (int i = 0; i < shortArray.length; i++) {
            short value = shortArray[i];
            byte low = (byte) (value & 0xff);
            byte high = (byte) ((value >> 8) & 0xff);
            if (isBigEnding) {
                byteArray[i * 2] = high;
                byteArray[i * 2 + 1] = low;
            } else {
                byteArray[i * 2] = low;
                byteArray[i * 2 + 1] = high;
            }
        }
        return byteArray;
    }
}
