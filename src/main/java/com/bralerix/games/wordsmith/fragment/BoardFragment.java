/*
 * Shows one game's players with their scores and whose turn it is, or that the game is over.
 * BoardLoader queries the game URI from the arguments, wraps that cursor in a GameModel and loads
 * the data of that game's players. Observers on both cursors restart the load whenever the game or
 * its players change. Each finished load rebuilds the score list and the turn line before the
 * model is handed to the hosting activity, which must be a BoardActivity.
 */
package com.bralerix.games.wordsmith.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bralerix.android.loaders.ObjectLoader;
import com.bralerix.games.wordsmith.R;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.activity.BoardActivity;
import com.bralerix.games.wordsmith.model.GameModel;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.support.PlayerMapWithCursor;

import java.util.Collections;

/**
 * Shows a game's players, their scores and whose turn it is, reloaded whenever the game or its
 * players change. Each load is reported to the BoardActivity.
 */
public class BoardFragment extends Fragment implements LoaderManager.LoaderCallbacks<BoardFragment.BoardData> {

	/** On the activity's LoaderManager, where MatchOverFragment uses id 0. */
	private static final int BOARD_LOADER = 1;

	/**
	 * Read from the arguments in onCreate, so it survives the fragment's recreation.
	 */
	private Uri mGameUri;
	private GameModel mGameModel;
	private TextView mTurnView;
	private LinearLayout mScoresView;

	/**
	 * The URI travels in the arguments because the system recreates fragments through their empty
	 * constructor.
	 */
	public static BoardFragment newInstance(Uri gameUri) {
		BoardFragment fragment = new BoardFragment();
		Bundle args = new Bundle();
		args.putParcelable("gameUri", gameUri);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameUri = getArguments().getParcelable("gameUri");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.board_fragment, container, false);
		mTurnView = (TextView) view.findViewById(R.id.board_turn);
		mScoresView = (LinearLayout) view.findViewById(R.id.board_scores);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reconnects to a running loader after recreation instead of starting a new
		// one.
		LoaderManager.getInstance(getActivity()).initLoader(BOARD_LOADER, null, this);
	}

	public Uri getGameUri() {
		return mGameUri;
	}

	/**
	 * The loaded game on its row, or null until the game row has loaded.
	 */
	public GameModel getGameModel() {
		return mGameModel;
	}

	@Override
	public Loader<BoardData> onCreateLoader(int id, Bundle args) {
		return new BoardLoader(getActivity(), mGameUri);
	}

	@Override
	public void onLoadFinished(Loader<BoardData> loader, BoardData data) {
		// With no row, for example when the game is not stored, the model becomes null and the
		// views keep what they showed.
		mGameModel = data.gameModel.moveToFirst() ? data.gameModel : null;
		if (mGameModel == null) return;

		// Rebuilt on each load: one TextView per id, in getPlayerIds order.
		mScoresView.removeAllViews();
		for (String playerId : mGameModel.getPlayerIds()) {
			TextView scoreView = new TextView(getActivity());
			scoreView.setText(getString(R.string.board_player_score, getPlayerName(data, playerId),
					mGameModel.getPlayerState(playerId).getScore()));
			mScoresView.addView(scoreView);
		}
		// A finished game replaces the turn line; afterwards onGameLoaded is called, so a host
		// other than BoardActivity throws ClassCastException.
		mTurnView.setText(mGameModel.isGameOver() ? getString(R.string.board_game_over)
				: getString(R.string.board_turn, getPlayerName(data, mGameModel.getTurnPlayerId())));

		((BoardActivity) getActivity()).onGameLoaded(mGameModel);
	}

	@Override
	public void onLoaderReset(Loader<BoardData> loader) {
		// Dropped so getGameModel returns no model over a released cursor.
		mGameModel = null;
	}

	private static String getPlayerName(BoardData data, String playerId) {
		// Ids absent from the map give null here, handled below.
		PlayerData player = data.players.playerMap.get(playerId);
		// Players not synced yet are shown by id.
		return player == null || player.getPlayerName() == null ? playerId : player.getPlayerName();
	}

	/**
	 * Keeps both cursors so onReleaseResources can close them; gameModel reads from gameCursor.
	 */
	protected static class BoardData {
		public Cursor gameCursor;
		public GameModel gameModel;
		public PlayerMapWithCursor players;
	}

	protected static class BoardLoader extends ObjectLoader<BoardData> {

		private Uri mGameUri;

		public BoardLoader(Context context, Uri gameUri) {
			super(context);
			mGameUri = gameUri;
		}

		@Override
		public BoardData loadInBackground() {
			ContentResolver r = getContext().getContentResolver();
			BoardData data = new BoardData();
			// A null projection returns every column of the game row.
			data.gameCursor = r.query(mGameUri, null, null, null, null);
			// Registered before returning, so a change to the game row restarts the load.
			registerContentObserver(data.gameCursor);
			data.gameModel = new GameModel(data.gameCursor);
			// With no game row an empty id list is passed, so a players cursor still exists for
			// the observer and for release.
			data.players = WordsUtils.loadPlayerDataMapWithCursor(r,
					data.gameModel.moveToFirst() ? data.gameModel.getPlayerIds() : Collections.<String>emptyList(), false);
			registerContentObserver(data.players.playersCursor);
			return data;
		}

		@Override
		protected void onReleaseResources(BoardData data) {
			// Each cursor is unregistered before it is closed.
			unregisterContentObserver(data.gameCursor);
			data.gameCursor.close();
			unregisterContentObserver(data.players.playersCursor);
			data.players.playersCursor.close();
		}
	}
}
