/*
 * Adapts a list of TournamentItem rows, followed by up to two text rows, to a list view. swapData
 * supplies three things: the items, the player map used for names and pictures, and unread counts
 * keyed by tournament id. The two setters add the recommendation row and the link row. getCount,
 * getItem and getItemViewType share one position layout: items first, then the recommendation if
 * it is set, then the link row if it is shown. Each tournament row finds the player's own state
 * and the opponent's by comparing state ids with the application's player id.
 */
package com.bralerix.games.wordsmith.tournament.support;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.imagefx.CircleTransformation;
import com.bralerix.games.wordsmith.model.FacebookFriendModel;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.tournament.R;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Rows of tournaments: the opponent, both scores, the round, the last move, unread chat and the
 * time since the last move. After them come the Facebook friend recommendation, when one is set,
 * and the Facebook link row, when allowed and the player has not linked Facebook yet.
 */
public class TournamentItemAdapter extends BaseAdapter {

	/**
	 * The item of the Facebook link row.
	 */
	public static final Object FACEBOOK_LINK_ITEM = new Object();

	/**
	 * There are two view types, so a recycled view is reused only for a row with the same layout:
	 * tournament rows on one side, the simple text rows on the other.
	 */
	private static final int TYPE_TOURNAMENT = 0;
	private static final int TYPE_TEXT = 1;

	/**
	 * Receives the id of the tournament whose delete button was tapped.
	 */
	public interface TournamentItemListener {
		void onDeleteTournament(String tournamentId);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private TournamentItemListener mListener;
	private String mPlayerId;
	/**
	 * These start empty, so before the first swapData the adapter shows only the text rows.
	 */
	private List<TournamentItem> mItems = Collections.emptyList();
	private Map<String, PlayerData> mPlayerMap = Collections.emptyMap();
	private Map<String, Integer> mUnreadMessages = Collections.emptyMap();
	private boolean mAllowFacebookLinkItem;
	private FacebookFriendModel mFacebookRecommendation;
	private CircleTransformation mCircleTransformation = new CircleTransformation();

	public TournamentItemAdapter(Context context) {
		this(context, null);
	}

	/**
	 * With a listener, every row has a delete button that reports to it.
	 */
	public TournamentItemAdapter(Context context, TournamentItemListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListener = listener;
	}

	/**
	 * Null lists and maps clear the rows.
	 */
	public void swapData(List<TournamentItem> items, Map<String, PlayerData> playerMap,
			Map<String, Integer> unreadMessages) {
		// The player id is read again on each swap, so the split between "you" and opponent uses
		// the application's current value.
		mPlayerId = ((WordsmithApplication) mContext.getApplicationContext()).getPlayerId();
		mItems = items != null ? items : Collections.<TournamentItem>emptyList();
		mPlayerMap = playerMap != null ? playerMap : Collections.<String, PlayerData>emptyMap();
		mUnreadMessages = unreadMessages != null ? unreadMessages : Collections.<String, Integer>emptyMap();
		notifyDataSetChanged();
	}

	public void setAllowFacebookLinkItem(boolean allow) {
		mAllowFacebookLinkItem = allow;
		notifyDataSetChanged();
	}

	public void setFacebookRecommendation(FacebookFriendModel friend) {
		mFacebookRecommendation = friend;
		notifyDataSetChanged();
	}

	private boolean isFacebookLinkShown() {
		// The preference is checked on every call, so the link row drops out of the next count
		// once "facebook_id" is stored. No setter call is needed for that.
		return mAllowFacebookLinkItem && !WordsUtils.getPreferences(mContext).contains("facebook_id");
	}

	@Override
	public int getCount() {
		// For example, with 3 items, a recommendation set and the link row shown, the count is 3 +
		// 1 + 1 = 5.
		return mItems.size() + (mFacebookRecommendation != null ? 1 : 0) + (isFacebookLinkShown() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (position < mItems.size()) {
			return mItems.get(position);
		}
		// Position mItems.size() holds the recommendation only when one is set; any other position
		// past the items is the link row. For example, with 3 items, no recommendation and the
		// link shown, position 3 is the link item.
		if (position == mItems.size() && mFacebookRecommendation != null) {
			return mFacebookRecommendation;
		}
		return FACEBOOK_LINK_ITEM;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Both text rows share TYPE_TEXT, so a recycled view from one fits the other.
		return position < mItems.size() ? TYPE_TOURNAMENT : TYPE_TEXT;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof TournamentItem) {
			return getTournamentView((TournamentItem) item, view, parent);
		}
		if (view == null) {
			view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		// This compares identity: FACEBOOK_LINK_ITEM is a unique sentinel object, and any other
		// non-tournament item is the recommendation.
		if (item == FACEBOOK_LINK_ITEM) {
			textView.setText(R.string.facebook_link_item);
		} else {
			textView.setText(WordsUtils.getText(mContext.getResources(), R.string.facebook_recommendation_item,
					((FacebookFriendModel) item).getDisplayName()));
		}
		return view;
	}

	private View getTournamentView(final TournamentItem item, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.tournament_list_item, parent, false);
		}
		TournamentItem.PlayerStateData you = null;
		TournamentItem.PlayerStateData opponent = null;
		// A state whose id is not the player's becomes the opponent, so with more than two states
		// the last such state wins. If no state matches the player's id, "you" stays null and no
		// scores are shown.
		if (item.playerStates != null) {
			for (TournamentItem.PlayerStateData state : item.playerStates) {
				if (TextUtils.equals(state.playerId, mPlayerId)) {
					you = state;
				} else {
					opponent = state;
				}
			}
		}
		PlayerData opponentData = opponent != null ? mPlayerMap.get(opponent.playerId) : null;

		// When no opponent data is known, Picasso gets a null path, which makes no request but
		// shows the placeholder. Binding the row this way also replaces any picture left in a
		// recycled view.
		Picasso.get()
				.load(opponentData != null ? opponentData.getPictureUrl() : null)
				.placeholder(R.drawable.default_profile_picture)
				.error(R.drawable.default_profile_picture)
				.transform(mCircleTransformation)
				.fit()
				.into((ImageView) view.findViewById(R.id.picture));

		TextView nameView = (TextView) view.findViewById(R.id.player_name);
		if (opponent == null) {
			// Without an opponent state, the row shows the waiting text instead of a name.
			nameView.setText(R.string.node_waiting);
		} else {
			nameView.setText(getPlayerName(opponent.playerId));
		}

		TextView scoresView = (TextView) view.findViewById(R.id.scores);
		if (you != null && opponent != null) {
			scoresView.setText(WordsUtils.getText(mContext.getResources(), R.string.tournament_item_scores,
					you.score, opponent.score));
		} else {
			scoresView.setText(null);
		}

		TextView roundView = (TextView) view.findViewById(R.id.round);
		// Round 0 shows no round text. Otherwise a round is the final one when 2^round reaches the
		// player count. With 8 players, rounds 1 and 2 show their number (2 and 4 are below 8),
		// and round 3 shows the final-round text (8 >= 8).
		if (item.roundNumber == 0) {
			roundView.setText(null);
		} else if (1 << item.roundNumber >= item.numberOfPlayers) {
			roundView.setText(R.string.final_round);
		} else {
			roundView.setText(WordsUtils.getText(mContext.getResources(), R.string.round_number, item.roundNumber));
		}

		TextView lastMoveView = (TextView) view.findViewById(R.id.last_move);
		TournamentItem.PlayerStateData mover = item.lastMovePlayer;
		if (mover != null) {
			// The move type's ordinal is passed along with the mover's name, last word and last
			// score, so reordering MoveType changes which text is picked.
			lastMoveView.setText(WordsUtils.getTextMulti(mContext.getResources(), R.array.tournament_item_last_move,
					mover.lastMoveType.ordinal(), getPlayerName(mover.playerId), mover.lastWord, mover.lastScore));
		} else {
			lastMoveView.setText(null);
		}

		// Re-bound by the list's updater, so the time since the last move stays current.
		TextView timeView = (TextView) view.findViewById(R.id.last_move_time);
		timeView.setText(item.updateDate != null
				? DateUtils.getRelativeTimeSpanString(item.updateDate.getTime())
				: null);

		TextView unreadView = (TextView) view.findViewById(R.id.unread_count);
		// Only tournaments with an entry in the unread map show the badge; a missing entry hides
		// it.
		Integer unread = mUnreadMessages.get(item.tournamentId);
		unreadView.setVisibility(unread != null ? View.VISIBLE : View.GONE);
		unreadView.setText(unread != null ? unread.toString() : null);

		View deleteButton = view.findViewById(R.id.delete_button);
		// Without a listener the button is hidden, so the click handler below, which calls the
		// listener, cannot be tapped.
		deleteButton.setVisibility(mListener != null ? View.VISIBLE : View.GONE);
		// A fresh handler is set on every bind, because a recycled view may still carry another
		// tournament's item.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onDeleteTournament(item.tournamentId);
			}
		});
		return view;
	}

	private CharSequence getPlayerName(String playerId) {
		// The player's own id shows the "you" text. Others show the stored name, or the raw id
		// when the player is not in the map or has no name.
		if (TextUtils.equals(playerId, mPlayerId)) {
			return mContext.getText(R.string.tournament_item_you);
		}
		PlayerData player = mPlayerMap.get(playerId);
		return player != null && player.getPlayerName() != null ? player.getPlayerName() : playerId;
	}
}
