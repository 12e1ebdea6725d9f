/*
 * Shows the chat of one game, or a tournament's own chat when no game id is given, and sends new
 * messages. MessagesLoader first marks the selected messages read, then queries them in date order
 * and builds a cursor of id, sender name and text for the list's adapter. Observers on the
 * messages cursor and the players cursor make the loader reload when either changes. When some
 * senders have no stored profile, onLoadFinished asks for their profiles to be synced. Sending
 * runs on the app's executor, stores the server's answer as rows and shows a toast on failure.
 */
package com.bralerix.games.wordsmith.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bralerix.android.loaders.ObjectLoader;
import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.provider.WordsStore.ChatMessages;
import com.bralerix.games.wordsmith.provider.WordsStore.Players;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.support.PlayerMapWithCursor;
import com.bralerix.games.wordsmith.tournament.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lists the chat messages of a game (or of a tournament, without its games' messages), marks
 * them read and sends the typed message.
 */
public class ChatActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<ChatActivity.Messages> {

	/**
	 * A game id takes precedence over the tournament id when choosing which messages to show,
	 * though both go out with a sent message.
	 */
	public static final String EXTRA_GAME_ID = "game_id";
	public static final String EXTRA_TOURNAMENT_ID = "tournament_id";

	private static final String TAG = "ChatActivity";

	/**
	 * Either may be null; MessagesLoader uses the tournament id only when the game id is null.
	 */
	private String mGameId;
	private String mTournamentId;
	private SimpleCursorAdapter mAdapter;
	private EditText mMessageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setTitle(R.string.chat);
		mGameId = getIntent().getStringExtra(EXTRA_GAME_ID);
		mTournamentId = getIntent().getStringExtra(EXTRA_TOURNAMENT_ID);
		mMessageText = (EditText)findViewById(R.id.message_text);
		// Starts with no cursor; onLoadFinished swaps in the loader's cursor, which also carries
		// the _id column SimpleCursorAdapter requires.
		mAdapter = new SimpleCursorAdapter(this, R.layout.chat_message, null,
				new String[] { Players.PLAYER_NAME, ChatMessages.TEXT },
				new int[] { R.id.player_name, R.id.text }, 0);
		((ListView)findViewById(R.id.list)).setAdapter(mAdapter);
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that trimToNull turns into null makes send return without doing anything.
				send(WordsUtils.trimToNull(mMessageText.getText().toString()));
			}
		});
		// initLoader reuses a running loader after a configuration change instead of marking and
		// querying again.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	private void send(final String text) {
		if (text == null)
			return;
		// Cleared before the request runs, so a failed send does not restore the typed text.
		mMessageText.setText(null);
		final Context context = getApplicationContext();
		((WordsmithApplication)getApplication()).getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Both ids are passed; WordsClient.call leaves a null one out of the request.
					WordsmithServiceHelper.storeRows(context,
							WordsUtils.getClient(context).sendChatMessage(mTournamentId, mGameId, text));
				} catch (Exception e) {
					// Catches any failure, whether from the server, the transport or storing; the
					// toast is posted with runOnUiThread because this runs on an executor thread.
					Log.w(TAG, "Cannot send the message.", e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	@Override
	public Loader<Messages> onCreateLoader(int id, Bundle args) {
		return new MessagesLoader(this, mTournamentId, mGameId);
	}

	@Override
	public void onLoadFinished(Loader<Messages> loader, Messages data) {
		// swapCursor does not close the previous cursor; closing is left to the loader's
		// onReleaseResources.
		mAdapter.swapCursor(data.cursor);
		// the players cursor reloads the messages when their profiles land
		if (!data.players.unknownPlayerIds.isEmpty()) {
			// Requested on every load while any sender stays unknown.
			WordsmithServiceHelper.syncPlayerProfiles(this, data.players.unknownPlayerIds, true, false, null);
		}
	}

	@Override
	public void onLoaderReset(Loader<Messages> loader) {
		mAdapter.swapCursor(null);
	}

	/**
	 * The messages with their senders' names, and the senders as read.
	 */
	static class Messages {
		Cursor cursor;
		PlayerMapWithCursor players;
	}

	/**
	 * Marks the messages read and loads them with their senders' names in place of the ids.
	 */
	private static class MessagesLoader extends ObjectLoader<Messages> {
		/**
		 * Built once: either one game's messages, or the tournament's messages tied to no game.
		 */
		private String mSelection;
		private String[] mSelectionArgs;

		MessagesLoader(Context context, String tournamentId, String gameId) {
			super(context);
			if (gameId != null) {
				mSelection = "game_id=?";
				mSelectionArgs = new String[] { gameId };
			} else {
				mSelection = "tournament_id=? AND game_id IS NULL";
				mSelectionArgs = new String[] { tournamentId };
			}
		}

		@Override
		public Messages loadInBackground() {
			ContentResolver resolver = getContext().getContentResolver();
			ContentValues read = new ContentValues();
			read.put(ChatMessages.READ, 1);
			// For game "g1" the update runs "game_id=? AND (read IS NULL OR read=0)" with {"g1"},
			// so rows already read are not rewritten; it runs before the query below.
			resolver.update(ChatMessages.CONTENT_URI, read, mSelection + " AND (read IS NULL OR read=0)", mSelectionArgs);

			// Read by index in the loops below: 0 is the id, 1 the sender, 2 the text.
			Cursor messages = resolver.query(ChatMessages.CONTENT_URI,
					new String[] { ChatMessages._ID, ChatMessages.PLAYER_ID, ChatMessages.TEXT },
					mSelection, mSelectionArgs, ChatMessages.MESSAGE_DATE);
			// A set, so each sender is looked up once however many messages they wrote.
			Set<String> playerIds = new HashSet<String>();
			while (messages.moveToNext())
				playerIds.add(messages.getString(1));
			Messages data = new Messages();
			data.players = WordsUtils.loadPlayerDataMapWithCursor(resolver, playerIds, false);
			Map<String, PlayerData> players = data.players.playerMap;

			MatrixCursor cursor = new MatrixCursor(new String[] { ChatMessages._ID, Players.PLAYER_NAME, ChatMessages.TEXT });
			// moveToPosition(-1) rewinds the cursor, which the first pass left past its last row.
			for (messages.moveToPosition(-1); messages.moveToNext();) {
				PlayerData player = players.get(messages.getString(1));
				// A sender missing from the map gets a null name, but the message is still listed.
				cursor.addRow(new Object[] { messages.getLong(0), player == null ? null : player.getPlayerName(),
						messages.getString(2) });
			}
			messages.close();
			// Ties the copied cursor to the messages URI, so changes there trigger a reload.
			cursor.setNotificationUri(resolver, ChatMessages.CONTENT_URI);
			registerContentObserver(cursor);
			registerContentObserver(data.players.playersCursor);
			data.cursor = cursor;
			return data;
		}

		@Override
		protected void onReleaseResources(Messages data) {
			// Both cursors are unregistered and closed together.
			for (Cursor cursor : new Cursor[] { data.cursor, data.players.playersCursor }) {
				unregisterContentObserver(cursor);
				cursor.close();
			}
		}
	}
}
