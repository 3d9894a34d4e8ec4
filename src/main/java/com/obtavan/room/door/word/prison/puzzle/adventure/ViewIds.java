/*
 * Holds ten view ids as public static, non-final ints, each assigned once by the static
 * initializer when the class first loads and readable from anywhere in the app.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class ViewIds {
    public static int faqView;
    public static int hiddenView;
    public static int viewIdThree;
    public static int viewIdFour;
    public static int viewIdFive;
    public static int progressBar;
    public static int progressText;
    public static int splashView;
    public static int viewIdNine;
    public static int unityContainer;
    
    static {
        faqView = 2131296376;
        hiddenView = 2131296452;
        viewIdThree = 2131296454;
        viewIdFour = 2131296455;
        viewIdFive = 2131296479;
        progressBar = 2131296633;
        progressText = 2131296634;
        splashView = 2131296685;
        viewIdNine = 2131296760;
        unityContainer = 2131296772;
    }
}
