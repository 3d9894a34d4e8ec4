/*
 * Holds three public static int ids, set once by the static initializer when the class first
 * loads.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class DrawableIds {
    public static int ntfSmallIcon;
    public static int ntfLargeIconAnswer;
    public static int ntfLargeIcon;
    
    static {
        ntfSmallIcon = 2131230930;
        ntfLargeIconAnswer = 2131231019;
        ntfLargeIcon = 2131231020;
    }
}
