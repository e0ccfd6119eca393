/*
 * Plain data holder with four public mutable fields and no behavior or checks.
 */
package com.calrevan.audio.mix;

public class ComposeInfo {

    public String audioPath;
    public float offsetSeconds;
    public String pcmPath;
    public float weight;
}
