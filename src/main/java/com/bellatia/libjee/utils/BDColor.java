/*
 * Darkens a color by scaling its HSV brightness by ratio; hue and saturation stay.
 */
package com.bellatia.libjee.utils;

import android.graphics.Color;

public class BDColor {
	public static int getDarkerColor(int color, float ratio) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= ratio;
		return Color.HSVToColor(hsv);
	}
}
