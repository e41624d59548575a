// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: it
// fetches no ad and shows a plain grey field once an ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public static final int PLACEHOLDER_COLOR = 0xFFBDBDBD;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		setBackgroundColor(PLACEHOLDER_COLOR);
	}

	public void destroy() {
		setBackground(null);
	}
}
