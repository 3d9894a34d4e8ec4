package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class LayoutIds {
    public static int layoutIdOne;
    public static int layoutIdTwo;
    
    static {
        layoutIdOne = 2131492921;
        layoutIdTwo = 2131493000;
    }
}
