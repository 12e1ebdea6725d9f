/*
 * Lists the known players, sorted by name and without the local player, through a CursorLoader
 * whose cursor the adapter swaps in and out. Tapping a row or pressing the pick button with a
 * non-blank name both go through pick. pick sets RESULT_OK with the result extras and finishes.
 */
package com.bralerix.games.wordsmith;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bralerix.games.wordsmith.activity.BaseFragmentActivity;
import com.bralerix.games.wordsmith.model.PlayerRef;
import com.bralerix.games.wordsmith.provider.WordsStore;

/**
 * Picks a player to invite: one of the known players, or a typed player name. The result extras
 * are displayName, type (a PlayerRef.RefType name), value and pictureUrl.
 */
public class PlayerPickerActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Column order matters: the click handler reads player id, name and picture URL at indexes 1,
	 * 2 and 3. The cursor adapter requires the _ID column.
	 */
	private static final String[] PROJECTION = { WordsStore.Players._ID, WordsStore.Players.PLAYER_ID,
			WordsStore.Players.PLAYER_NAME, WordsStore.Players.PICTURE_URL };

	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_picker);

		// Starts with no cursor, which onLoadFinished supplies; each row shows only the player
		// name.
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
				new String[] { WordsStore.Players.PLAYER_NAME }, new int[] { android.R.id.text1 }, 0);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at a position is its cursor moved to that row.
				Cursor c = (Cursor) mAdapter.getItem(position);
				pick(c.getString(2), PlayerRef.RefType.PLAYER_ID, c.getString(1), c.getString(3));
			}
		});

		findViewById(R.id.pick_name_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, and blank or whitespace-only input is ignored.
				String name = WordsUtils.trimToNull(
						((EditText) findViewById(R.id.player_name_input)).getText().toString());
				if (name != null) {
					// A typed name has no picture, and the name serves as both the display name
					// and the value.
					pick(name, PlayerRef.RefType.PLAYER_NAME, name, null);
				}
			}
		});

		// Loader id 0 is the only loader; initLoader reuses an existing loader with that id
		// instead of starting a new one.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	private void pick(String displayName, PlayerRef.RefType type, String value, String pictureUrl) {
		Intent data = new Intent();
		data.putExtra("displayName", displayName);
		data.putExtra("type", type.name());
		data.putExtra("value", value);
		data.putExtra("pictureUrl", pictureUrl);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Every known player but the local one.
		String playerId = ((WordsmithApplication) getApplication()).getPlayerId();
		// String.valueOf turns a missing local id into the text null, so the query argument is
		// never a null reference.
		return new CursorLoader(this, WordsStore.Players.CONTENT_URI, PROJECTION,
				WordsStore.Players.PLAYER_ID + "<>?", new String[] { String.valueOf(playerId) },
				WordsStore.Players.PLAYER_NAME);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor when the loader resets, so the list stops reading it.
		mAdapter.swapCursor(null);
	}
}
