// Stand-in for OKBLE (com.a1anwang:okble), which no registry here serves: the string helper the app uses to format ids.
package com.a1anwang.okble.common;

public class OKBLEDataUtils {

    /**
     * Left-pads src with fill up to targetLength, e.g. (8, "42", '0') gives "00000042".
     * A src already targetLength long or longer comes back unchanged.
     */
    public static String formatStringLenth(int targetLength, String src, char fill) {
        StringBuilder sb = new StringBuilder();
        for (int i = src.length(); i < targetLength; i++) {
            sb.append(fill);
        }
        return sb.append(src).toString();
    }
}
