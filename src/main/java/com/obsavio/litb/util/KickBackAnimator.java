package com.obsavio.litb.util;

import android.animation.TypeEvaluator;

/**
 * Back-ease-out: runs past the end value, then settles back on it.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
	/** How far the value overshoots (about 10%). */
	private static final float OVERSHOOT = 1.70158f;

	private float mDuration = 1f;

	public void setDuration(float duration) {
		mDuration = duration;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		// Penner's easeOutBack(t, b, c, d) with t the elapsed part of the duration d.
		float t = fraction * mDuration;
		// mDuration cancels out, so p = fraction - 1 and runs from -1 to 0. A duration of 0 gives
		// NaN.
		float p = t / mDuration - 1;
		float change = endValue - startValue;
		// At fraction 1, p is 0 and the result is exactly endValue.
		return startValue + change * (p * p * ((OVERSHOOT + 1) * p + OVERSHOOT) + 1);
	}
}
