/*
 * Keeps one string resource reference in a reassignable static field.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class ResIdsI {

	public static int resIdA = R.string.unity_x_x_97;

}
