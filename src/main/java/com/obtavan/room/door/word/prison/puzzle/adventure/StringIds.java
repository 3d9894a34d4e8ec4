/*
 * Holds three string ids: askFriendText is a fixed literal, while the other two are read from the
 * generated R.string constants.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class StringIds {
    public static int askFriendText;
    public static int feedbackText;
    public static int shareAppText;
    
    static {
        askFriendText = 2131623936;
        feedbackText = R.string.feedback_text;
        shareAppText = R.string.share_app_text;
    }
}
