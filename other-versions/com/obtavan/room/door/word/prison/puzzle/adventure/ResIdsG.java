/*
 * Holds one integer resource reference in a reassignable static field.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class ResIdsG {

    public static int resIdA = R.integer.unity_x_init_d;

}
