/*
 * Exposes the splash sound's raw resource id, set when the class loads.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class RawIds {
    public static int splashSound;

    static {
        splashSound = R.raw.splash_sound;
    }
}
