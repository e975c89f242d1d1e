/*
 * Builds the splash view from the theme that Constants.FestivalTheme.getTheme() returns, taking
 * both the logo and the overlay backgrounds from it, and shows the splash text only when the build
 * is not white-label. getInstance hands out one shared instance, created on first use and
 * replaceable through setInstance.
 */
package com.obvalin.fragment.launcher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Constants;
import com.obvalin.structure.BaseFragmentX;
import com.obvalin.utility.Font;

public class SplashFragment extends BaseFragmentX {

	private static SplashFragment splashFragment;

	public static Fragment getInstance() {
		if (splashFragment == null) {
			splashFragment = new SplashFragment();
		}
		return splashFragment;
	}

	public static void setInstance(Fragment ff) {
		splashFragment = (SplashFragment) ff;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_splash, container, false);
		// The theme is looked up each time the view is created, so a different theme shows the
		// next time it is inflated.
		Constants.FestivalTheme theme = Constants.FestivalTheme.getTheme();
		ImageView imgSplashLogo = (ImageView) parentView.findViewById(R.id.imgSplashLogo);
		imgSplashLogo.setBackgroundResource(theme.splash_logo);
		ImageView imgOverlay = (ImageView) parentView.findViewById(R.id.imgOverlay);
		if (!Config.isWhiteLabel) {
			TextView tvSplashText = (TextView) parentView.findViewById(R.id.tvSplashText);
			tvSplashText.setVisibility(View.VISIBLE);
			Font.bind(getContext(), 5, tvSplashText);
		}
		imgOverlay.setBackgroundResource(theme.overlay);
		return parentView;
	}
}
