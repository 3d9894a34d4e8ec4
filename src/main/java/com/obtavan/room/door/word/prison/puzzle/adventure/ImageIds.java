/*
 * Exposes one drawable resource id through a static field set when the class loads.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class ImageIds {
    public static int imageIdOne;

    static {
        imageIdOne = R.drawable.image_id_one;
    }
}
