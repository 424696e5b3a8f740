/*
 * A RelativeLayout that inflates a loading layout with an icon and a title and spins the icon with
 * the rotate360 animation. startSpin and stopSpin start and stop the spin around the work, and
 * setText and setTextVisible change the title.
 */
package com.qualavel.app.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualavel.app.R;

/**
 * 带有旋转的小图标的progressView。
 * 
 */
public class ProgressView extends RelativeLayout {
	ImageView loadingIcon;
	TextView titleView;
	Animation rotateAnimation;

	public ProgressView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress_view, this);
		loadingIcon = findViewById(R.id.iv_loading);
		titleView = findViewById(R.id.tv_title);
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate360);
		// A linear interpolator keeps the spin at a steady speed instead of easing in and out on
		// each turn.
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// setAnimation only attaches the animation; nothing spins until startSpin.
		loadingIcon.setAnimation(rotateAnimation);
	}

	public void startSpin() {
		rotateAnimation.start();
	}

	public void stopSpin() {
		rotateAnimation.cancel();
	}

	public void setText(String message) {
		titleView.setText(message);
	}

	public void setTextVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden title takes up no space.
		titleView.setVisibility(visible ? VISIBLE : GONE);
	}
}
