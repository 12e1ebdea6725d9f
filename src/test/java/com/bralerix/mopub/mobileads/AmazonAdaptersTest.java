package com.bralerix.mopub.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.amazon.device.ads.AdError.ErrorCode;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AmazonAdaptersTest {

	private Activity mActivity;
	private final List<String> mEvents = new ArrayList<>();
	private final Listener mListener = new Listener();

	private class Listener implements BaseAd.LoadListener, BaseAd.InteractionListener {
		public void onAdLoaded() { mEvents.add("loaded"); }
		public void onAdLoadFailed(MoPubErrorCode code) { mEvents.add("load failed " + code); }
		public void onAdClicked() { mEvents.add("clicked"); }
		public void onAdExpanded() { mEvents.add("expanded"); }
		public void onAdCollapsed() { mEvents.add("collapsed"); }
		public void onAdDismissed() { mEvents.add("dismissed"); }
		public void onAdFailed(MoPubErrorCode code) { mEvents.add("show failed " + code); }
	}

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		AdRegistration.setAppKey(null);
	}

	/**
	 * keyValues alternate key and value, for example "appKey", "k" gives {appKey=k}.
	 */
	private <T extends BaseAd> T start(T ad, String... keyValues) throws Exception {
		Map<String, String> extras = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			extras.put(keyValues[i], keyValues[i + 1]);
		}
		// Cleared here, so each assert sees only the callbacks of the latest load.
		mEvents.clear();
		ad.internalLoad(mActivity, new AdData(extras), mListener, mListener);
		return ad;
	}

	private <T extends BaseAd> T load(T ad, String... keyValues) throws Exception {
		start(ad, keyValues);
		shadowOf(getMainLooper()).idle();
		return ad;
	}

	@Test
	public void bannerLoadsWithKeyAndFailsWithoutOneBeforeTheSdk() throws Exception {
		AdLayout adView = (AdLayout) load(new AmazonBanner(), "appKey", "k1", "testingEnabled", "true").getAdView();
		assertEquals("[loaded]", mEvents.toString());
		// The single child is the test ad that the layout adds on success.
		assertEquals(1, adView.getChildCount());

		// invalidated before its load answers: the layout is destroyed and reports nothing
		AmazonBanner banner = start(new AmazonBanner(), "appKey", "k1", "testingEnabled", "true");
		AdLayout invalidated = (AdLayout) banner.getAdView();
		// Invalidating before the idle destroys the layout while its result is still queued, so
		// neither a callback nor a child follows.
		banner.onInvalidate();
		shadowOf(getMainLooper()).idle();
		assertNull(banner.getAdView());
		assertEquals("[] 0", mEvents + " " + invalidated.getChildCount());

		// An empty key fails with ADAPTER_CONFIGURATION_ERROR and leaves no ad view.
		assertNull(load(new AmazonBanner(), "appKey", "", "testingEnabled", "false").getAdView());
		assertEquals("[load failed ADAPTER_CONFIGURATION_ERROR]", mEvents.toString());
		// the SDK kept the earlier key and testing flag: its own request is still served
		AdLayout direct = new AdLayout(mActivity, AdSize.SIZE_320x50);
		direct.loadAd(new AdTargetingOptions());
		shadowOf(getMainLooper()).idle();
		assertEquals(1, direct.getChildCount());
	}

	@Test
	public void sizeExtrasChooseTheAdSize() throws Exception {
		// A non-numeric height drops the size extras, so the banner measures 320x50 dp, which is
		// 640x100 px.
		assertMeasures("640x100", load(new AmazonBanner(), "appKey", "k", "adWidth", "300", "adHeight", "x"));
		// 300x250 dp measures 600x500 px.
		assertMeasures("600x500", load(new AmazonBanner(), "appKey", "k", "adWidth", "300", "adHeight", "250"));
		// With the auto max extras the size goes into the layout params: 60 dp gives a height of
		// 120 px, and 400 dp gives a width of 800 px.
		View auto = load(new AmazonBanner(), "appKey", "k", "adWidth", "300", "adHeight", "250",
				"adAutoMaxWidth", "400", "adAutoMaxHeight", "60").getAdView();
		assertEquals(120, auto.getLayoutParams().height);
		auto.measure(View.MeasureSpec.makeMeasureSpec(auto.getLayoutParams().width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		assertEquals(800, auto.getMeasuredWidth());
	}

	private static void assertMeasures(String size, AmazonBanner banner) {
		View view = banner.getAdView();
		// Unspecified specs let a fixed-size layout report its own dp size in pixels.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(size, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
	}

	@Test
	public void interstitialShowsOnlyALoadedAdOnce() throws Exception {
		AmazonInterstitial ad = new AmazonInterstitial();
		ad.internalShow(mListener);
		assertEquals("[show failed NETWORK_NO_FILL]", mEvents.toString());

		// A non-numeric timeout does not stop the load.
		load(ad, "appKey", "k", "testingEnabled", "true", "timeout", "abc");
		ad.internalShow(mListener);
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(getMainLooper()).idle();
		// The ad was shown once already, so this second show fails like a show with nothing
		// loaded.
		ad.internalShow(mListener);
		assertEquals("[loaded, dismissed, show failed NETWORK_NO_FILL]", mEvents.toString());
	}

	@Test
	public void amazonErrorCodesMap() {
		String mapped = "";
		for (ErrorCode code : new ErrorCode[] { ErrorCode.NO_FILL, ErrorCode.NETWORK_ERROR,
				ErrorCode.NETWORK_TIMEOUT, ErrorCode.REQUEST_ERROR }) {
			mapped += AmazonAdapterConfiguration.getMoPubErrorCode(code) + " ";
		}
		// NETWORK_ERROR maps to NO_CONNECTION, and REQUEST_ERROR, the one code not mapped to a
		// close equivalent, maps to UNSPECIFIED.
		assertEquals("NETWORK_NO_FILL NO_CONNECTION NETWORK_TIMEOUT UNSPECIFIED ", mapped);
	}

	@Test
	public void configureAdSdkTurnsTestingAndLoggingOffByDefault() throws Exception {
		// Called with null, configureAdSdk returns false.
		assertFalse(new AmazonAdapterConfiguration().configureAdSdk(null));
		// testing off asks the live servers, which are out of reach here
		load(new AmazonInterstitial(), "appKey", "k");
		assertEquals("[load failed NO_CONNECTION]", mEvents.toString());
		// Without loggingEnabled, the request writes no AmazonAds line.
		assertTrue(ShadowLog.getLogsForTag("AmazonAds").isEmpty());

		// Upper-case TRUE counts as true for both flags, and with logging on, the request writes
		// one AmazonAds line.
		load(new AmazonInterstitial(), "appKey", "k", "testingEnabled", "TRUE", "loggingEnabled", "TRUE");
		assertEquals("[loaded]", mEvents.toString());
		assertEquals(1, ShadowLog.getLogsForTag("AmazonAds").size());

		// Once MoPub logs at DEBUG, Amazon logging is on even though loggingEnabled is false, so
		// the count of AmazonAds lines grows to 2.
		ShadowLog.setLoggable("MoPub", Log.DEBUG);
		load(new AmazonInterstitial(), "appKey", "k", "testingEnabled", "no", "loggingEnabled", "false");
		assertEquals(2, ShadowLog.getLogsForTag("AmazonAds").size());
	}
}
