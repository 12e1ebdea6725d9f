/*
 * Shows the player's tournaments as one sectioned list: not started, your turn, their turn and
 * finished. A currency-count header sits above the list and a store/share footer below it. Three
 * loaders feed it. Tournament tab data fills the four section adapters, the currency entitlement
 * row drives the header count, and a random Facebook friend with no player id becomes a
 * recommendation in the your-turn section. On each resume it asks the sync service for fresh
 * games, pending tournaments and tournaments, then redraws rows every 20 seconds until paused. Row
 * taps go to the host activity's Callback for games, to activities for tournaments, or into
 * Facebook sharing and login, whose results come back through onActivityResult.
 */
package com.bralerix.games.wordsmith.tournament.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bralerix.android.loaders.ObjectLoader;
import com.bralerix.android.util.BroadcastDispatcher;
import com.bralerix.android.view.HelpTipPopup;
import com.bralerix.android.view.SectionAdapter;
import com.bralerix.app.analytics.AnalyticsEvent;
import com.bralerix.games.wordsmith.WordsConstants;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.activity.StoreActivity;
import com.bralerix.games.wordsmith.activity.actions.ShareAppHelper;
import com.bralerix.games.wordsmith.model.EntitlementModel;
import com.bralerix.games.wordsmith.model.FacebookFriendModel;
import com.bralerix.games.wordsmith.model.PendingTournamentModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tasks.FacebookLinkTask;
import com.bralerix.games.wordsmith.tournament.R;
import com.bralerix.games.wordsmith.tournament.activity.PendingTournamentDetailActivity;
import com.bralerix.games.wordsmith.tournament.activity.actions.NewTournamentAction;
import com.bralerix.games.wordsmith.tournament.support.PendingTournamentAdapter;
import com.bralerix.games.wordsmith.tournament.support.TournamentItem;
import com.bralerix.games.wordsmith.tournament.support.TournamentItemAdapter;
import com.bralerix.games.wordsmith.tournament.support.TournamentTabsData;
import com.bralerix.games.wordsmith.tournament.support.TournamentTabsLoader;
import com.bralerix.games.wordsmith.tournament.tasks.DeleteTournamentTask;

import java.util.Arrays;
import java.util.Random;

public class TournamentGamesListFragment extends ListFragment
		implements
			LoaderManager.LoaderCallbacks<Object>,
			TournamentItemAdapter.TournamentItemListener {

	/**
	 * Section ids are both the order in which rebuildSections adds the sections and the values
	 * onListItemClick switches on, so any change must keep the two in step.
	 */
	private static final int PENDING_TOURNAMENT_SECTION = 0;
	private static final int YOUR_TURN_SECTION = 1;
	private static final int THEIR_TURN_SECTION = 2;
	private static final int FINISHED_SECTION = 3;

	/**
	 * These ids only tell this fragment's three loaders apart. onCreateLoader, onLoadFinished and
	 * onLoaderReset all switch on them.
	 */
	private static final int TABS_LOADER = 1001;
	private static final int ENTITLEMENTS_LOADER = 1000;
	private static final int FACEBOOK_LOADER = 1002;

	private static final int MINUTE = 60 * 1000;

	/**
	 * Implemented by the host activity to open a selected game. onActivityCreated picks it up only
	 * when the activity implements it.
	 */
	public interface Callback {
		void onGameSelected(Uri gameUri);

		void onTournamentSelected(Uri tournamentUri);
	}

	private static final class EmptyCallback implements Callback {

		@Override
		public void onGameSelected(Uri gameUri) {
		}

		@Override
		public void onTournamentSelected(Uri tournamentUri) {

		}

	}

	/**
	 * Shared no-op callback, so mCallback is never null. Selections made before a host is attached
	 * or after detach are dropped.
	 */
	private static final Callback sEmptyCallback = new EmptyCallback();
	/**
	 * Created in onActivityCreated. linkFacebook registers the login callback on it, and
	 * onActivityResult forwards results into it.
	 */
	private CallbackManager mCallbackManager;

	private Callback mCallback = sEmptyCallback;

	private TextView mCurrencyView;

	private EntitlementModel mEntitlementModel;

	private ShareAppHelper mShareAppHelper = new ShareAppHelper();

	private ProgressBar mProgressBar;
	/**
	 * Records what setListVisible last showed, so fade animations play only on a real change.
	 */
	private boolean mListVisible;

	/**
	 * Latest result of TABS_LOADER. It is null until the first load and again after a reset, and a
	 * null value clears every section.
	 */
	private TournamentTabsData mData;

	private ListUpdater mListUpdater;

	private BroadcastDispatcher mDispatcher;

	private FacebookFriendModel mFacebookFriend;

	private static final int REQUEST_RESUME_SHARE_APP = 1000;
	private static final int REQUEST_SHARE_WITH_FRIEND = 1001;

	private boolean mFreePlayEnabled;

	private HelpTipPopup mHelpTipPopup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tournament_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mShareAppHelper.onCreate(getActivity(), this);

		// The list starts hidden behind the progress bar and is revealed once TABS_LOADER
		// delivers.
		mProgressBar = getView().findViewById(R.id.progress_bar);
		setListVisible(false);

		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View topView = inflater.inflate(R.layout.tournament_list_top,
				getListView(), false);
		mCurrencyView = topView.findViewById(R.id.currency);
		mCurrencyView.setVisibility(View.GONE);
		// Added as a non-selectable header, which shifts list positions by one. onListItemClick
		// subtracts the header count before mapping a position into a section.
		getListView().addHeaderView(topView, null, false);

		View.OnClickListener storeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openStore();
			}
		};

		mCurrencyView.setOnClickListener(storeListener);

		View bottomView = inflater.inflate(R.layout.tournament_list_bottom,
				getListView(), false);

		getListView().addFooterView(bottomView, null, false);

		bottomView.findViewById(R.id.store_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openStore();
					}
				});

		bottomView.findViewById(R.id.share_app_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mShareAppHelper.shareApp();
					}
				});

		// The sections must exist before the loaders start, because onLoadFinished and
		// onLoaderReset look their adapters up by section id.
		rebuildSections(new SectionAdapter(getActivity(),
				R.layout.tournament_list_header, R.id.list_header_title,
				R.layout.tournament_list_footer));

		LoaderManager lm = getLoaderManager();

		// initLoader reuses a loader that already exists under the same id, so after recreation
		// the last result is delivered again.
		lm.initLoader(TABS_LOADER, null, this);
		lm.initLoader(ENTITLEMENTS_LOADER, null, this);
		lm.initLoader(FACEBOOK_LOADER, null, this);
		// Runs before any entitlement data arrives. With a null model it clears the count and
		// keeps the view hidden.
		refreshAccountInfo();

		mCallbackManager = CallbackManager.Factory.create();

		// If the host does not implement Callback, mCallback stays the no-op and game taps do
		// nothing.
		if (getActivity() instanceof Callback) {
			mCallback = (Callback) getActivity();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume requests a server sync. It then asks for profiles of the players already in
		// mData, if any.
		checkForChanges();
		checkPlayerProfiles();

		// Refresh the list periodically
		mListUpdater = new ListUpdater();
		// Each resume gets a fresh updater. onPause stops it and drops the reference.
		mListUpdater.start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login results must be forwarded to the CallbackManager, or the callback
		// registered in linkFacebook never fires. Share results go to the helper.
		this.mCallbackManager.onActivityResult(requestCode, resultCode, data);
		mShareAppHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mListUpdater != null) {
			mListUpdater.stop();
			mListUpdater = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mShareAppHelper.onDestroy();
		// Reset on detach, so later clicks cannot reach the activity that has gone.
		mCallback = sEmptyCallback;
	}

	/**
	 * Swaps the progress bar and the list. Fades play only when visibility actually flips. For
	 * example, the first call with false, while mListVisible is still false, simply hides the list
	 * without a fade.
	 */
	private void setListVisible(boolean visible) {
		if (visible) {
			if (!mListVisible) {
				mProgressBar.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				getListView().startAnimation(
						AnimationUtils.loadAnimation(getActivity(),
								android.R.anim.fade_in));
			}
			mProgressBar.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		} else {
			if (mListVisible) {
				mProgressBar.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				getListView().startAnimation(
						AnimationUtils.loadAnimation(getActivity(),
								android.R.anim.fade_out));
			}
			mProgressBar.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}
		mListVisible = visible;
	}

	protected void newTournament() {
		new NewTournamentAction().execute(this.getActivity());
	}

	protected void openStore() {
		Intent intent = new Intent(getActivity(), StoreActivity.class);
		startActivity(intent);
	}

	/**
	 * Ask the server if there are any changes
	 */
	public void checkForChanges() {
		// Three independent sync requests with identical flags. Nothing here waits on them or
		// reads their outcome.
		WordsmithServiceHelper.syncGames(this.getActivity(), null, true, false,
				false, null);
		WordsmithServiceHelper.syncPendingTournaments(this.getActivity(), null,
				true, false, false, null);
		WordsmithServiceHelper.syncTournaments(this.getActivity(), null, true,
				false, false, null);
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		final FragmentActivity context = getActivity();
		AsyncTaskLoader loader = null;
		switch (id) {
			case TABS_LOADER :
				loader = new TournamentTabsLoader(this.getActivity());
				break;
			case ENTITLEMENTS_LOADER :
				// Reads only the value column of the entitlement row whose name is currency.
				loader = new CursorLoader(context,
						WordsStore.Entitlements.CONTENT_URI,
						new String[]{"value"},
						"name=?",
						new String[]{"currency"}, null);
				break;
			case FACEBOOK_LOADER :
				// Reads all columns of Facebook friend rows whose player_id is null.
				// onLoadFinished picks one of them at random.
				loader = new CursorLoader(context,
						WordsStore.FacebookFriends.CONTENT_URI, null,
						"player_id is null", null, null);
				break;

		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch (loader.getId()) {
			case TABS_LOADER :
				// The tabs result feeds all four sections and replaces the progress bar with the
				// list.
				mData = (TournamentTabsData) data;
				refreshTabData();

				setListVisible(true);
				break;
			case ENTITLEMENTS_LOADER :
				mEntitlementModel = new EntitlementModel((Cursor) data);
				// No currency row means no model, which makes refreshAccountInfo blank and hide
				// the counter.
				if (!mEntitlementModel.moveToFirst()) {
					mEntitlementModel = null;
				}
				refreshAccountInfo();
				break;
			case FACEBOOK_LOADER :
				FacebookFriendModel friend = new FacebookFriendModel(
						(Cursor) data);
				int count = friend.getCursor().getCount();
				// Picks a random row only when one exists. For example, with count 5 it picks a
				// position from 0 to 4. With no rows there is none: the loader closed the old cursor.
				mFacebookFriend = null;
				if (count > 0
						&& friend.moveToPosition(new Random().nextInt(count))) {
					mFacebookFriend = friend;
				}
				refreshRecommendation();
				break;
			default :
				break;
		}
		// Any loader delivery while visible re-requests profiles for mData's player ids. Before
		// the tabs load, mData is null and nothing is requested.
		if (isVisible()) {
			checkPlayerProfiles();
		}
	}

	/**
	 * Pushes mData into the four section adapters. The pending adapter takes the whole object; the
	 * other three take their own item list plus the shared player map and unread counts. A null
	 * mData clears all four.
	 */
	private void refreshTabData() {
		@SuppressWarnings("unchecked")
		SectionAdapter adapter = (SectionAdapter) getListAdapter();

		if (mData != null) {
			((PendingTournamentAdapter) adapter.getSection(
					PENDING_TOURNAMENT_SECTION).getAdapter()).swapData(mData);

			((TournamentItemAdapter) adapter.getSection(YOUR_TURN_SECTION)
					.getAdapter()).swapData(mData.yourTurnItems,
					mData.playerMap, mData.unreadMessagesByTournament);
			((TournamentItemAdapter) adapter.getSection(THEIR_TURN_SECTION)
					.getAdapter()).swapData(mData.theirTurnItems,
					mData.playerMap, mData.unreadMessagesByTournament);
			((TournamentItemAdapter) adapter.getSection(FINISHED_SECTION)
					.getAdapter()).swapData(mData.finishedTurnItems,
					mData.playerMap, mData.unreadMessagesByTournament);
		} else {
			((PendingTournamentAdapter) adapter.getSection(
					PENDING_TOURNAMENT_SECTION).getAdapter()).swapData(null);
			((TournamentItemAdapter) adapter.getSection(YOUR_TURN_SECTION)
					.getAdapter()).swapData(null, null, null);
			((TournamentItemAdapter) adapter.getSection(THEIR_TURN_SECTION)
					.getAdapter()).swapData(null, null, null);
			((TournamentItemAdapter) adapter.getSection(FINISHED_SECTION)
					.getAdapter()).swapData(null, null, null);

		}
	}

	/**
	 * Only the your-turn adapter carries the recommendation. A null friend removes it.
	 */
	private void refreshRecommendation() {

		@SuppressWarnings("unchecked")
		TournamentItemAdapter adapter = (TournamentItemAdapter) ((SectionAdapter) getListAdapter())
				.getSection(YOUR_TURN_SECTION).getAdapter();

		adapter.setFacebookRecommendation(mFacebookFriend);

	}

	/**
	 * The count shows only when three things hold: an entitlement row exists, tournament free play
	 * is off, and the entitlements_have_synced preference is true. For example, with a loaded
	 * value of 12 but free play on, the text becomes 12 yet the view stays gone.
	 */
	private void refreshAccountInfo() {
		FragmentActivity context = getActivity();
		boolean synced = context
				.getSharedPreferences("com.bralerix.games.wordsmith_preferences", Context.MODE_PRIVATE).getBoolean(
						"entitlements_have_synced", false);

		mFreePlayEnabled = WordsUtils.isTournamentFreePlayEnabled(getActivity());

		if (mEntitlementModel != null) {
			mCurrencyView.setText(Integer.toString(mEntitlementModel.getValue()));
		} else {
			mCurrencyView.setText(null);
		}

		boolean currencyVisible = (mEntitlementModel != null)
				&& !mFreePlayEnabled && synced;

		mCurrencyView.setVisibility(currencyVisible
				? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Needs mData for the list of player ids, so it does nothing until the tabs loader has
	 * delivered.
	 */
	private void checkPlayerProfiles() {

		if (mData != null) {
			WordsmithServiceHelper.syncPlayerProfiles(this.getActivity(),
					mData.playerIds, true, false, null);
		}
	}

	/**
	 * Each reset drops the held result and refreshes the matching view, so nothing keeps pointing
	 * at released data.
	 */
	@Override
	public void onLoaderReset(Loader<Object> loader) {
		switch (loader.getId()) {
			case TABS_LOADER :
				mData = null;
				refreshTabData();
				break;
			case ENTITLEMENTS_LOADER :
				mEntitlementModel = null;
				refreshAccountInfo();
				break;
			case FACEBOOK_LOADER :
				mFacebookFriend = null;
				refreshRecommendation();
				break;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		@SuppressWarnings("unchecked")
		SectionAdapter adapter = (SectionAdapter) getListAdapter();
		SectionAdapter.IndexPath indexPath = adapter.getIndexPathForPosition(position
				- l.getHeaderViewsCount());

		if (indexPath != null) {
			switch (indexPath.getSection()) {
				case PENDING_TOURNAMENT_SECTION :
					onPendingTournamentClick(adapter, indexPath);
					break;
				case YOUR_TURN_SECTION :
				case THEIR_TURN_SECTION :
				case FINISHED_SECTION :
					Object item = adapter.getItem(indexPath);

					if (item instanceof TournamentItem) {
						TournamentItem tournamentItem = (TournamentItem) item;
						// An active tournament opens its current game when it has a gameId,
						// otherwise the tournament itself. Finished or not-yet-started tournaments
						// always open the tournament screen.
						if (!tournamentItem.finished
								&& !tournamentItem.waitingToStart) {
							if (tournamentItem.gameId != null) {
								onGameClick(adapter, indexPath, tournamentItem);
							} else {
								onTournamentClick(adapter, indexPath,
										tournamentItem);
							}
						} else {
							onTournamentClick(adapter, indexPath,
									tournamentItem);
						}
					} else if (item instanceof FacebookFriendModel) {
						onRecommendationClick(adapter, indexPath,
								(FacebookFriendModel) item);
					} else if (item == TournamentItemAdapter.FACEBOOK_LINK_ITEM) {
						onFacebookLinkClick(adapter, indexPath);
					}
					break;
			}
		}
	}

	private void onFacebookLinkClick(SectionAdapter adapter,
			SectionAdapter.IndexPath indexPath) {

		WordsmithApplication app = (WordsmithApplication) getActivity()
				.getApplication();
		app.getAnalytics().logEvent(
				AnalyticsEvent.builder().name("link_clicked")
						.property("action", "facebook_inline_link").build());

		linkFacebook();
	}

	/**
	 * The callback is registered before login starts, so the result, routed through
	 * onActivityResult into mCallbackManager, reaches it. On success the link runs as a task on
	 * the application executor. A cancel is ignored, and an error shows a toast with the exception
	 * message.
	 */
	public void linkFacebook() {
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						WordsmithApplication app = (WordsmithApplication) getActivity()
								.getApplicationContext();
						FacebookLinkTask facebookLinkTask = new FacebookLinkTask(
								app);
						app.getExecutorService().submit(facebookLinkTask);
					}

					@Override
					public void onCancel() {
						// We don't care
					}

					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(
								getActivity(),
								WordsUtils
										.getText(
												getResources(),
												R.string.facebook_auth_error_message,
												exception.getMessage()),
								Toast.LENGTH_SHORT).show();
					}
				});

		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList(WordsConstants.FACEBOOK_READ_PERMISSIONS));
	}

	/**
	 * Logs the click, then starts an app share aimed at the friend's Facebook id. Its result
	 * returns through onActivityResult to mShareAppHelper.
	 */
	private void onRecommendationClick(SectionAdapter adapter,
			SectionAdapter.IndexPath indexPath, final FacebookFriendModel item) {
		WordsmithApplication app = (WordsmithApplication) getActivity()
				.getApplicationContext();

		app.getAnalytics().logEvent(
				AnalyticsEvent.builder().name("link_clicked")
						.property("action", "facebook_inline_share").build());

		mShareAppHelper.shareAppWithFriend(item.getFacebookId());

	}

	/**
	 * Passes the game's content URI to the host callback instead of starting an activity here.
	 */
	private void onGameClick(SectionAdapter adapter, SectionAdapter.IndexPath indexPath,
			TournamentItem item) {
		Uri gameUri = Uri.withAppendedPath(WordsStore.Games.CONTENT_URI,
				item.gameId);
		mCallback.onGameSelected(gameUri);
	}

	private void onPendingTournamentClick(SectionAdapter adapter,
			SectionAdapter.IndexPath indexPath) {
		// The pending section yields a Cursor item, which is wrapped in PendingTournamentModel to
		// read the id for the detail URI.
		final Cursor cursor = (Cursor) adapter.getItem(indexPath);
		PendingTournamentModel pendingTournament = new PendingTournamentModel(
				cursor);

		Uri pendingTournamentUri = Uri
				.withAppendedPath(
						WordsStore.PendingTournaments.CONTENT_URI,
						pendingTournament
								.getPendingTournamentId());

		Intent intent = new Intent(getActivity(),
				PendingTournamentDetailActivity.class);
		intent.setData(pendingTournamentUri);
		startActivity(intent);
	}

	private void onTournamentClick(SectionAdapter adapter, SectionAdapter.IndexPath indexPath,
			TournamentItem item) {

		Uri tournamentUri = Uri.withAppendedPath(WordsStore.Tournaments.CONTENT_URI,
				item.tournamentId);

		// ACTION_VIEW on the tournament URI, restricted to this app's package so only its own
		// components can handle it.
		Intent tournamentIntent = new Intent(Intent.ACTION_VIEW, tournamentUri);
		tournamentIntent.setPackage(getActivity().getPackageName());
		startActivity(tournamentIntent);

	}

	@SuppressWarnings("unchecked")
	private void rebuildSections(SectionAdapter adapter) {
		adapter.clear();
		adapter.addSection(PENDING_TOURNAMENT_SECTION,
				getText(R.string.not_started_tab),
				new PendingTournamentAdapter(getActivity()));

		TournamentItemAdapter itemAdapter = new TournamentItemAdapter(
				getActivity());
		itemAdapter.setAllowFacebookLinkItem(true);

		adapter.addSection(YOUR_TURN_SECTION, getText(R.string.your_turn_tab),
				itemAdapter);
		adapter.addSection(THEIR_TURN_SECTION,
				getText(R.string.their_turn_tab), new TournamentItemAdapter(
						getActivity()));
		adapter.addSection(FINISHED_SECTION, getText(R.string.finished_tab),
				new TournamentItemAdapter(getActivity(), this));
		setListAdapter(adapter);
	}

	@Override
	public void onDeleteTournament(String tournamentId) {
		DeleteTournamentTask task = new DeleteTournamentTask(getActivity(),
				Uri.withAppendedPath(WordsStore.Tournaments.CONTENT_URI,
						tournamentId));
		((WordsmithApplication) getActivity().getApplication())
				.getExecutorService().submit(task);

	}

	/**
	 * Holds the friends cursor and a model over it, both filled by FacebookLoader.
	 */
	private static class FacebookData {
		public Cursor friendsCursor;
		public FacebookFriendModel friend;

		/**
		 * Does nothing when the cursor is empty. Otherwise it moves to a random row from 0 to
		 * count-1 and wraps the cursor in a new model.
		 */
		public void randomize() {
			int count = friendsCursor.getCount();
			if (count > 0) {
				friend.moveToPosition(new Random().nextInt(count));
				friend = new FacebookFriendModel(friendsCursor);
			}
		}
	}

	/**
	 * Queries friend rows with referral_rewards=1 in the background and keeps a content observer
	 * on the resulting cursor.
	 */
	public static class FacebookLoader extends ObjectLoader<FacebookData> {

		public FacebookLoader(Context context) {
			super(context);
		}

		@Override
		public FacebookData loadInBackground() {
			FacebookData data = new FacebookData();
			data.friendsCursor = getContext().getContentResolver().query(
					WordsStore.FacebookFriends.CONTENT_URI, null,
					"referral_rewards=1",
					null, null);

			// Paired with unregisterContentObserver in onReleaseResources.
			registerContentObserver(data.friendsCursor);
			data.friend = new FacebookFriendModel(data.friendsCursor);
			data.randomize();
			return data;
		}

		@Override
		protected void onReleaseResources(FacebookData data) {
			// The guard makes release repeatable: a cursor that is already closed or nulled is
			// skipped.
			if (data.friendsCursor != null && !data.friendsCursor.isClosed()) {
				unregisterContentObserver(data.friendsCursor);
				data.friendsCursor.close();
				data.friendsCursor = null;
			}
			data.friend = null;

		}

	}

	/**
	 * Re-posts itself every 20 seconds on a Handler created in onResume, redrawing rows from the
	 * current data without reloading it.
	 */
	private class ListUpdater implements Runnable {
		private Handler mHandler = new Handler();
		private boolean mEnded;

		/**
		 * Sets the flag and removes any pending post, so a run already in progress does not
		 * reschedule itself.
		 */
		public void stop() {
			mEnded = true;
			mHandler.removeCallbacks(this);

		}

		public void start() {
			mEnded = false;
			mHandler.postDelayed(this, 20 * 1000);
		}

		@Override
		public void run() {
			update();

			if (!mEnded) {
				mHandler.postDelayed(this, 20 * 1000);
			}

		}

		/**
		 * Only rebinds rows. No loader or sync is involved.
		 */
		private void update() {
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		}

	}
}
