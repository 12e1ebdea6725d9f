// Stand-in for Appodeal's BannerView (a banner view; the code only names it as a field type).
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public class BannerView extends View {

	public BannerView(Context context) {
		super(context);
	}
}
