package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class DrawableIds {
    public static int drawableIdOne;
    public static int drawableIdTwo;
    public static int drawableIdThree;
    
    static {
        drawableIdOne = 2131230930;
        drawableIdTwo = 2131231019;
        drawableIdThree = 2131231020;
    }
}
