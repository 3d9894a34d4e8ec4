/*
 * Exposes a set of view-id resource references as public static int fields, each taken from the
 * generated R.id class when this class is first loaded. The class is abstract and has no instance
 * members, so it is used only through its static fields.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class ResIdsH {

	/**
	 * None of these fields is final, so any code can reassign them at run time, and readers then
	 * see the last value stored rather than the R.id constant.
	 */
	public static int resIdA = R.id.unity_x_id_width;
	public static int resIdUpperA = R.id.unity_x_id_I;
	public static int resIdB = R.id.unity_x_id_height;
	public static int resIdUpperB = R.id.unity_x_id_m;
	public static int resIdC = R.id.unity_x_id_depth;
	public static int resIdD = R.id.unity_x_id_i;
	public static int resIdE = R.id.unity_x_id_10;
	public static int resIdF = R.id.unity_x_id_11;
	public static int resIdG = R.id.unity_x_id_12;
	public static int resIdH = R.id.unity_x_id_13;
	public static int resIdI = R.id.unity_x_id_14;
	public static int resIdJ = R.id.unity_x_id_15;
	public static int resIdK = R.id.unity_x_id_16;
	public static int resIdL = R.id.unity_x_id_17;
	public static int resIdM = R.id.unity_x_id_18;
	public static int resIdN = R.id.unity_x_id_1b;
	public static int resIdO = R.id.unity_x_id_2u;
	public static int resIdP = R.id.unity_x_id_48;
	public static int resIdQ = R.id.unity_x_id_49;
	public static int resIdR = R.id.unity_x_id_4a;
	public static int resIdS = R.id.unity_x_id_4b;
	public static int resIdT = R.id.unity_x_id_4c;
	public static int resIdU = R.id.unity_x_id_4d;
	public static int resIdV = R.id.unity_x_id_4e;
	public static int resIdW = R.id.unity_x_id_4f;
	public static int resIdX = R.id.unity_x_id_4g;
	public static int resIdY = R.id.unity_x_id_4h;
	public static int resIdZ = R.id.unity_x_id_4i;

}
