// Stand-in for the Google AdMob SDK: the ad banner view. It can be inflated from a layout and
// never shows an ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Does nothing: no ad is loaded. */
	public void loadAd(AdRequest request) {
	}
}
