/*
 * Copies string resource ids into static int fields when the class loads, so callers read them
 * without naming R. The fields form four families: title, message, button label and channel name.
 * Each family has variants 0 to 4 plus a default.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class StringResIds {
    public static int titleType0;
    public static int titleType1;
    public static int titleType2;
    public static int titleType3;
    public static int titleType4;
    public static int titleTypeDefault;
    public static int messageType0;
    public static int messageType1;
    public static int messageType2;
    public static int messageType3;
    public static int messageType4;
    public static int messageTypeDefault;
    public static int buttonLabelType0;
    public static int buttonLabelType1;
    public static int buttonLabelType2;
    public static int buttonLabelType3;
    public static int buttonLabelType4;
    public static int buttonLabelTypeDefault;
    public static int channelNameType0;
    public static int channelNameType1;
    public static int channelNameType2;
    public static int channelNameType3;
    public static int channelNameType4;
    public static int channelNameTypeDefault;

    static {
        titleType0 = R.string.title_type0;
        titleType1 = R.string.title_type1;
        titleType2 = R.string.title_type2;
        titleType3 = R.string.title_type3;
        titleType4 = R.string.title_type4;
        titleTypeDefault = R.string.title_type_default;
        messageType0 = R.string.message_type0;
        messageType1 = R.string.message_type1;
        messageType2 = R.string.message_type2;
        messageType3 = R.string.message_type3;
        messageType4 = R.string.message_type4;
        messageTypeDefault = R.string.message_type_default;
        buttonLabelType0 = R.string.button_label_type0;
        buttonLabelType1 = R.string.button_label_type1;
        buttonLabelType2 = R.string.button_label_type2;
        buttonLabelType3 = R.string.button_label_type3;
        buttonLabelType4 = R.string.button_label_type4;
        buttonLabelTypeDefault = R.string.button_label_type_default;
        channelNameType0 = R.string.channel_name_type0;
        channelNameType1 = R.string.channel_name_type1;
        channelNameType2 = R.string.channel_name_type2;
        channelNameType3 = R.string.channel_name_type3;
        channelNameType4 = R.string.channel_name_type4;
        channelNameTypeDefault = R.string.channel_name_type_default;
    }
}
