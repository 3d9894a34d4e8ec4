package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class ViewIds {
    public static int viewIdOne;
    public static int viewIdTwo;
    public static int viewIdThree;
    public static int viewIdFour;
    public static int viewIdFive;
    public static int viewIdSix;
    public static int viewIdSeven;
    public static int viewIdEight;
    public static int viewIdNine;
    public static int viewIdTen;
    
    static {
        viewIdOne = 2131296376;
        viewIdTwo = 2131296452;
        viewIdThree = 2131296454;
        viewIdFour = 2131296455;
        viewIdFive = 2131296479;
        viewIdSix = 2131296633;
        viewIdSeven = 2131296634;
        viewIdEight = 2131296685;
        viewIdNine = 2131296760;
        viewIdTen = 2131296772;
    }
}
