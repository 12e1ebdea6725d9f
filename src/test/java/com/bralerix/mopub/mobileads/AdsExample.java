/*
 * Drives the Amazon banner and interstitial adapters and the reusable MoPub banner view under
 * Robolectric, printing each callback instead of asserting. A single run loads a banner from
 * extras and taps it. It then shows an interstitial before and after loading and dismisses it.
 * Finally it seeds ad unit ids in shared preferences, sets the view up in one activity, moves it
 * to a second and broadcasts to a receiver registered through its context. idle() drains the main
 * looper after each step, so the posted results print in step order.
 */
package com.bralerix.mopub.mobileads;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.games.wordsmith.activity.actions.MoPubSetupAction;
import com.bralerix.games.wordsmith.view.MoPubReusableBannerView;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Does MoPub's part for the Amazon adapters and the reusable banner view, and prints what comes back.
 * Run: mvn test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

	/** Prints every callback an adapter gives MoPub. */
	private static class Printer implements BaseAd.LoadListener, BaseAd.InteractionListener {
		private final String mName;

		Printer(String name) {
			mName = name;
		}

		public void onAdLoaded() { System.out.println(mName + ": loaded"); }
		public void onAdLoadFailed(MoPubErrorCode code) { System.out.println(mName + ": load failed " + code); }
		public void onAdClicked() { System.out.println(mName + ": clicked"); }
		public void onAdExpanded() { System.out.println(mName + ": expanded"); }
		public void onAdCollapsed() { System.out.println(mName + ": collapsed"); }
		public void onAdDismissed() { System.out.println(mName + ": dismissed"); }
		public void onAdFailed(MoPubErrorCode code) { System.out.println(mName + ": show failed " + code); }
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Map<String, String> extras = new HashMap<>();
		extras.put(AmazonConstants.APP_KEY, "example-app-key");
		// Loads succeed here only with testing on; with it off the adapter reports a failure, as
		// AmazonAdaptersTest checks.
		extras.put(AmazonConstants.TESTING_ENABLED_KEY, "true");
		// Width and height are in dp, so they measure 300x250 px at mdpi and 600x500 px at xhdpi.
		extras.put(AmazonConstants.AD_WIDTH_KEY, "300");
		extras.put(AmazonConstants.AD_HEIGHT_KEY, "250");
		extras.put(AmazonConstants.TIMEOUT_KEY, "5000");
		System.out.println("extras: " + extras);

		Printer bannerPrinter = new Printer("banner");
		AmazonBanner banner = new AmazonBanner();
		// One Printer serves as both the load and the interaction listener, so all callbacks print
		// under the same name.
		banner.internalLoad(activity, new AdData(extras), bannerPrinter, bannerPrinter);
		// The Amazon layout posts its load result to the main looper, so "loaded" prints only
		// after this idle.
		idle();
		View adView = banner.getAdView();
		// Once the view is attached, the next idle lays it out, so the printed size is its
		// laid-out size.
		activity.addContentView(adView, adView.getLayoutParams());
		idle();
		System.out.println("banner: view " + adView.getWidth() + "x" + adView.getHeight() + " px, touching it");
		long now = SystemClock.uptimeMillis();
		// A down and an up at (10,10), 50 ms apart, make a tap on the ad view.
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

		Printer interstitialPrinter = new Printer("interstitial");
		AmazonInterstitial interstitial = new AmazonInterstitial();
		System.out.println("interstitial: show before loading");
		// Before any load there is no ad to show, so this prints a show failure (NETWORK_NO_FILL
		// in AmazonAdaptersTest).
		interstitial.internalShow(interstitialPrinter);
		interstitial.internalLoad(activity, new AdData(extras), interstitialPrinter, interstitialPrinter);
		idle();
		interstitial.internalShow(interstitialPrinter);
		System.out.println("interstitial: showing " + ShadowDialog.getLatestDialog().isShowing() + ", closing it");
		// The dismiss listener runs through the looper, so "dismissed" prints after the following
		// idle.
		ShadowDialog.getLatestDialog().dismiss();
		idle();

		// the server's settings hold the ad units; the server helper seeds them, here they are put directly
		activity.getSharedPreferences("com.bralerix.games.wordsmith_preferences", Context.MODE_PRIVATE).edit()
				.putString("mopub_phone_menu_banner_adunit", "example-phone-menu-unit")
				.putString("mopub_tablet_menu_banner_adunit", "example-tablet-menu-unit").commit();
		MoPubReusableBannerView view = new MoPubReusableBannerView(activity);
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// receivers registered through the view's context follow the view
		view.getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("view: receiver got " + intent.getAction());
			}
		}, new IntentFilter("example.AD_REFRESH"));
		// Location 2 is the menu banner, so on the default phone screen this loads
		// example-phone-menu-unit.
		new MoPubSetupAction().execute(activity, view, 2);
		idle();
		System.out.println("view: loaded ad unit " + view.getAdUnitId() + " (" + view.getAdWidth() + "x"
				+ view.getAdHeight() + " dp) in first activity " + (view.getActivity() == activity));

		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		((ViewGroup) view.getParent()).removeView(view);
		// After disconnect, getActivity() is null, which the next line prints.
		view.disconnect();
		System.out.println("view: disconnected, activity " + view.getActivity());
		view.connect(second);
		second.addContentView(view, view.getLayoutParams());
		// Setup runs again with the second activity so the view loads its unit there.
		new MoPubSetupAction().execute(second, view, 2);
		idle();
		System.out.println("view: in second activity " + (view.getActivity() == second) + ", ad unit "
				+ view.getAdUnitId());
		// After connect, the receiver is registered on the second activity, so this broadcast
		// reaches it and prints its action once idled.
		second.sendBroadcast(new Intent("example.AD_REFRESH"));
		idle();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}
}
