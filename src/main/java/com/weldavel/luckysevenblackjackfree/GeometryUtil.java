/*
 * Small 2D helpers for linear interpolation and Euclidean distance, with points given as floats or
 * a PointF.
 */
package com.weldavel.luckysevenblackjackfree;

import android.graphics.PointF;

public class GeometryUtil {
	public static float lerp(float t, float a, float b) {
		// A t of 0 gives a and 1 gives b; t is not clamped, so t=1.5 with a=0, b=10 gives 15.
		return t*(b - a) + a;
	}
	
	public static float distance(float x1, float y1, float x2, float y2) {
		float x0 = x2 - x1;
		float y0 = y2 - y1;
		return (float) Math.sqrt(x0*x0 + y0*y0);
	}
	
	public static boolean isWithinRange(float x1, float y1, float x2, float y2, float r) {
		float x0 = x1 - x2;
		float y0 = y1 - y2;
		float dist = (float) Math.sqrt(x0*x0 + y0*y0);
		// The comparison is strict, so a point exactly r away is out of range.
		return dist < r;
	}
	
	public static boolean isWithinRange(float x1, float y1, PointF pt, float r) {
		float x0 = x1 - pt.x;
		float y0 = y1 - pt.y;
		float dist = (float) Math.sqrt(x0*x0 + y0*y0);
		return dist < r;
	}
}
