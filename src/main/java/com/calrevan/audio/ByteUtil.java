package com.calrevan.audio;

/**
 * Conversions between a 16-bit sample and its two bytes. The byte order is given by the argument
 * order (high byte first), not by the order the bytes have in a PCM buffer.
 */
public class ByteUtil {

    /**
     * Joins a high and a low byte into one signed 16-bit value. For example, (0x12, 0x34) gives
     * 0x1234, and (0xFF, 0xFE) gives -2.
     */
    public static short byte2Short(byte high, byte low) {
        return (short) (((high & 0xff) << 8) | (low & 0xff));
    }

    /**
     * Splits a 16-bit value into two bytes, high byte at index 0 and low byte at index 1.
     */
    public static byte[] short2Byte(short value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value >> 8) & 0xff);
        result[1] = (byte) (value & 0xff);
        return result;
    }
}
