/*
 * Robolectric tests of MoPubSetupAction and MoPubReusableBannerView. The first test checks two
 * things: setup leaves the view's ad width at 0 until ad unit ids exist in the app's shared
 * preferences, and each id is looked up by phone or tablet screen and by a numeric location. The
 * second test checks that a receiver registered through the view's context moves from one activity
 * to the next on connect and ends on the application on disconnect. The main looper is idled after
 * each setup, so anything execute posted has run before the asserts.
 */
package com.bralerix.games.wordsmith.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.bralerix.games.wordsmith.activity.actions.MoPubSetupAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoPubBannerTest {

	@Test
	public void setupPicksThePhoneOrTabletUnitPerLocation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MoPubReusableBannerView view = new MoPubReusableBannerView(activity);
		// no units from the server yet: nothing to load
		new MoPubSetupAction().execute(activity, view, 2);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, view.getAdWidth());

		SharedPreferences.Editor editor = activity.getSharedPreferences(
				"com.bralerix.games.wordsmith_preferences", Context.MODE_PRIVATE).edit();
		for (String device : new String[] { "phone", "tablet" }) {
			for (String unit : new String[] { "menu_banner", "afterplay_interstitial", "board_banner" }) {
				// Values are padded with spaces, for example key mopub_phone_menu_banner_adunit
				// holds " phone-menu_banner ". The single spaces in the expected string show that
				// the ids reach the callback trimmed.
				editor.putString("mopub_" + device + "_" + unit + "_adunit", " " + device + "-" + unit + " ");
			}
		}
		editor.commit();
		// Under the default phone qualifiers, locations 2, 3, 100, 101 and 1 give menu_banner,
		// afterplay_interstitial, menu_banner, afterplay_interstitial and board_banner, so 2 and
		// 100 share a unit, and so do 3 and 101.
		assertEquals("phone-menu_banner phone-afterplay_interstitial phone-menu_banner "
				+ "phone-afterplay_interstitial phone-board_banner ", unitsFor(activity));

		new MoPubSetupAction().execute(activity, view, 2);
		shadowOf(getMainLooper()).idle();
		assertEquals("phone-menu_banner", view.getAdUnitId());
		// Once a phone menu unit exists, the view is set to a width of 320.
		assertEquals(320, view.getAdWidth());

		// A 728dp-wide screen makes the same lookups read the tablet keys.
		RuntimeEnvironment.setQualifiers("w728dp-h1024dp");
		assertEquals("tablet-menu_banner tablet-afterplay_interstitial tablet-menu_banner "
				+ "tablet-afterplay_interstitial tablet-board_banner ", unitsFor(activity));
	}

	/**
	 * Appends each id, followed by a space, as the callback delivers it. A callback made after
	 * this method returns would be missing from the string, so the asserts rely on getAdUnitId
	 * answering at once.
	 */
	private static String unitsFor(Context context) {
		final StringBuilder units = new StringBuilder();
		for (int location : new int[] { 2, 3, 100, 101, 1 }) {
			MoPubSetupAction.getAdUnitId(context, location, new MoPubSetupAction.AdUnitCallback() {
				public void onAdUnit(String adUnitId) {
					units.append(adUnitId).append(' ');
				}
			});
		}
		return units.toString();
	}

	/** Records the receivers that the view's context registers on it. */
	public static class RecordingActivity extends Activity {
		/**
		 * The register and unregister calls made on this activity, in order.
		 */
		final List<String> mCalls = new ArrayList<>();

		@Override
		public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			mCalls.add("register");
			return super.registerReceiver(receiver, filter);
		}

		@Override
		public void unregisterReceiver(BroadcastReceiver receiver) {
			mCalls.add("unregister");
			super.unregisterReceiver(receiver);
		}
	}

	@Test
	public void reusableViewMovesItsReceiversWithItsActivity() {
		RecordingActivity first = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		RecordingActivity second = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		MoPubReusableBannerView view = new MoPubReusableBannerView(first);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
			}
		};
		// The view was built with first, so this registration is recorded on first.
		view.getContext().registerReceiver(receiver, new IntentFilter("ad.refresh"));

		// connect moves the receiver: it is unregistered from first and registered again on
		// second.
		view.connect(second);
		assertSame(second, view.getActivity());
		assertEquals("[register, unregister] [register]", first.mCalls + " " + second.mCalls);

		// disconnect unregisters the receiver from second and registers it on the application,
		// which becomes the base context of the view's ContextWrapper.
		view.disconnect();
		assertNull(view.getActivity());
		assertSame(RuntimeEnvironment.getApplication(), ((ContextWrapper) view.getContext()).getBaseContext());
		assertEquals("[register, unregister]", second.mCalls.toString());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("ad.refresh")));
	}
}
