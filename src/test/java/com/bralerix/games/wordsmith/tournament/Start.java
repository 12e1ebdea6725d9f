package com.bralerix.games.wordsmith.tournament;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bralerix.android.view.SectionAdapter;
import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.tournament.activity.MenuActivity;
import com.facebook.FacebookStandIn;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import wordsserver.WordsServer;

/**
 * The start: the menu screen against the game server stand-in seeded from
 * stubs/wordsserver/seed.json. Prints the rows of the tournament list per section and writes a
 * screenshot to target/start.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// What a device does: the server, and the providers made at start.
		WordsServer server = TestHost.start();
		Robolectric.setupContentProvider(PicassoProvider.class);
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// What Facebook would hold: the user who links, and the friends (fb-blair and fb-drew
		// are players in the seed, Cy is not).
		FacebookStandIn.setUser("fb-me");
		FacebookStandIn.setFriends(25, "fb-blair", "Blair", "fb-drew", "Drew", "fb-cy", "Cy");
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ListView list = activity.findViewById(android.R.id.list);

		// The screen's syncs run, the list loads, and the profiles it asks for run too; until
		// the rows stay the same.
		String rows = "";
		for (int same = 0, i = 0; same < 50 && i < 1000; i++) {
			TestHost.runServices();
			Thread.sleep(10);
			String now = rows(list);
			same = now.equals(rows) ? same + 1 : 0;
			rows = now;
		}
		System.out.println("Server stand-in at " + server.getUrl() + ", player "
				+ ((WordsmithApplication) activity.getApplication()).getPlayerId());
		StringBuilder welcome = new StringBuilder();
		texts(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("welcome")).getDialog()
				.getWindow().getDecorView(), welcome);
		System.out.println("Welcome dialog (first launch): " + welcome);
		System.out.println("Coins: " + ((TextView) activity.findViewById(R.id.currency)).getText());
		System.out.print(rows);

		// The action bar's menu is made on the next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		server.stop();
	}

	/**
	 * Each section's title, then each row's texts.
	 */
	private static String rows(ListView list) {
		SectionAdapter adapter = (SectionAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(adapter.getView(i, null, list), row);
			if (row.length() > 0) {
				text.append(adapter.getIndexPathForPosition(i) == null ? "== " : "  ").append(row).append('\n');
			}
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder row) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), row);
		}
	}
}
