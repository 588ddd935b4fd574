/*
 * Tints a RecyclerView's overscroll glow and blends colours. The glow work reaches private
 * RecyclerView and EdgeEffect members by reflection and silently does nothing once any of them
 * cannot be found. lerpColour interpolates between two colours in HSV space through lerp.
 */
package com.lanvolia.android.smpv9.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StyleUtil {
	public static void themeRecyclerView(Context context, RecyclerView mRecyclerView, int edgeEffectColor) {

		try {
			String methodNames[] = {"ensureTopGlow", "ensureBottomGlow", "ensureLeftGlow", "ensureRightGlow"};
			// The ensure methods are invoked before the glow fields are read below; a field still
			// null would make edgeEffect.getClass() throw, and the catch would then end the
			// tinting quietly.
			for (String methodName : methodNames) {
				Method method = RecyclerView.class.getDeclaredMethod(methodName);
				method.setAccessible(true);
				method.invoke(mRecyclerView);
			}

			String fieldNames[] = {"mTopGlow", "mBottomGlow", "mRightGlow", "mLeftGlow"};
			for (String fieldName : fieldNames) {
				Field field = RecyclerView.class.getDeclaredField(fieldName);
				field.setAccessible(true);
				Object edgeEffect = field.get(mRecyclerView);
				// Each glow field holds a wrapper whose own mEdgeEffect field is the EdgeEffect
				// that actually gets tinted.
				Field edgeEffectField = edgeEffect.getClass().getDeclaredField("mEdgeEffect");
				edgeEffectField.setAccessible(true);
				setEdgeEffectColor((android.widget.EdgeEffect) edgeEffectField.get(edgeEffect), edgeEffectColor);
			}
		} catch (Exception | NoClassDefFoundError ex) {
		}
	}

	// Below API 21 EdgeEffect has no setColor, so its drawables are tinted via reflection.
	public static void setEdgeEffectColor(EdgeEffect edgeEffect, int color) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				edgeEffect.setColor(color);
			} else {
				String fieldNames[] = {"mEdge", "mGlow"};
				for (String fieldName : fieldNames) {
					Field field = EdgeEffect.class.getDeclaredField(fieldName);
					field.setAccessible(true);
					Drawable mDrawable = (Drawable) field.get(edgeEffect);
					mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
					mDrawable.setCallback(null);
				}
			}
		} catch (Exception | NoClassDefFoundError ex) {
		}
	}

	public static int lerpColour(int color1, int color2, float t) {
		float[] hsv1 = new float[3];
		float[] hsv2 = new float[3];

		Color.colorToHSV(color1, hsv1);
		Color.colorToHSV(color2, hsv2);

		// Hue, saturation and value are each interpolated on their own and written back into hsv2.
		// For example, t=0.5 between hues 0 and 120 gives hue 60; hue follows the plain numeric
		// path, so 350 and 10 meet at 180.
		for (int i = 0; i < hsv1.length; ++i) {
			hsv2[i] = lerp(hsv1[i], hsv2[i], t);
		}

		return Color.HSVToColor(hsv2);
	}

	public static float lerp(float from, float to, float t) {
		return (to - from) * t + from;
	}
}
