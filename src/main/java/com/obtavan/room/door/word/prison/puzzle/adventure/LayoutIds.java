/*
 * Holds two public static int ids assigned by the static initializer.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class LayoutIds {
    public static int mainLayout;
    public static int layoutIdTwo;
    
    static {
        mainLayout = 2131492921;
        layoutIdTwo = 2131493000;
    }
}
