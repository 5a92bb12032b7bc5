/*
 * Builds a 200 ms bounce around the view's centre. It scales from originScale up by bouncedScale
 * over the first 100 ms, slowing down, then back down over the next 100 ms, speeding up. With
 * originScale 1 and bouncedScale 1.2, the view grows to 1.2 and then returns to 1.
 */
package com.bellatia.libjee.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationMgr {
	public static AnimationSet getBounceAnimation(float originScale, float bouncedScale) {
		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet ret = new AnimationSet(false);
		Animation anim;

		anim = new ScaleAnimation(originScale, bouncedScale * originScale,
				originScale, bouncedScale * originScale,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setInterpolator(new DecelerateInterpolator());
		ret.addAnimation(anim);

		// The set multiplies its children's scales, so this half undoes the first one's growth.
		anim = new ScaleAnimation(1f, 1f / bouncedScale,
				1f, 1f / bouncedScale,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setStartOffset(100);
		anim.setInterpolator(new AccelerateInterpolator());
		ret.addAnimation(anim);

		return ret;
	}
}
