/*
 * Binds rows of a pending-tournament cursor into list items, pairing each row with a
 * PendingTournamentData found by its pending tournament id in the TournamentTabsData given to
 * swapData. swapData installs that data's pending-tournaments cursor and keeps the data, which
 * bindView reads for every row, so rows are only bound after a non-null data has been swapped in.
 * For each row the adapter picks a size icon, a summary text and a reply or view action image, and
 * fills a flow panel with circular player pictures loaded through Picasso. View lookups are cached
 * per row in a Wrapper stored as the view tag.
 */
package com.bralerix.games.wordsmith.tournament.support;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.bralerix.android.view.FlowLayout;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.imagefx.CircleTransformation;
import com.bralerix.games.wordsmith.model.PendingTournamentModel;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.tournament.R;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class PendingTournamentAdapter extends ResourceCursorAdapter {
	/**
	 * Icon per tournament size; each index matches the same index in NUM_PLAYERS.
	 */
	private static int[] LARGE_ICON = {
		R.drawable.ic_4p,
		R.drawable.ic_8p,
		R.drawable.ic_16p,
		R.drawable.ic_32p
	};
	/**
	 * Must stay in ascending order, since bindView searches it with Arrays.binarySearch.
	 */
	private static int[] NUM_PLAYERS = {4, 8, 16, 32};

	private LayoutInflater mInflater;

	private CircleTransformation mCircleTransformation = new CircleTransformation();

	private TournamentTabsData mData;

	public PendingTournamentAdapter(Context context) {
		super(context, R.layout.pending_tournament_list_item, null, 0);
		this.mInflater = LayoutInflater.from(context);
	}

	public void swapData(TournamentTabsData data) {
		this.mData = data;
		if (data != null) {
			swapCursor(this.mData.pendingTournamentsCursor);
		} else {
			swapCursor(null);
		}
	}

	public TournamentTabsData getData() {
		return this.mData;
	}

	/**
	 * Creates the Wrapper on the first bind of a view and keeps it in the tag, so recycled views
	 * reuse their cached child lookups.
	 */
	public Wrapper getWrapper(View view) {
		Wrapper wrapper = (Wrapper)view.getTag();
		if (wrapper == null) {
			wrapper = new Wrapper(view);
			view.setTag(wrapper);
		}
		return wrapper;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		PendingTournamentModel model = new PendingTournamentModel(c);
		String pendingTournamentId = model.getPendingTournamentId();
		PendingTournamentData pendingTournamentData = this.mData.pendingTournamentMap.get(pendingTournamentId);

		Wrapper wrapper = getWrapper(view);
		// Recycled rows still hold the previous row's player icons, so the panel is emptied before
		// either branch runs.
		wrapper.getPlayerIconPanel().removeAllViews();

		if (pendingTournamentData != null) {
			int numberOfPlayers = pendingTournamentData.playerList.size();
			int pendingInvites = pendingTournamentData.pendingCount;

			int numberOfPlayersInTrn = model.getNumberOfPlayers();
			// binarySearch gives a negative value for a size not in NUM_PLAYERS, which Math.max
			// turns into 0: 16 gives index 2 and the 16-player icon, while 6 gives -2 and falls
			// back to the 4-player icon.
			int iconIndex = Math.max(0, Arrays.binarySearch(NUM_PLAYERS, numberOfPlayersInTrn));
			wrapper.getIconView().setImageResource(LARGE_ICON[iconIndex]);

			Resources resources = this.mContext.getResources();

			// Chooses the first string of the summary array when no invites are pending and the
			// second otherwise, so 5 players with 0 pending picks index 0.
			int quantityIndex = (pendingInvites == 0) ? 0 : 1;
			wrapper.getTextView().setText(
				WordsUtils.getTextMulti(resources, R.array.pending_tournament_invite_summary,
						quantityIndex, numberOfPlayers, pendingInvites)
			);

			if (!pendingTournamentData.replied) {
				wrapper.getActionButtonView().setImageResource(R.drawable.reply_action);
			} else {
				wrapper.getActionButtonView().setImageResource(R.drawable.view_action);
			}

			FlowLayout playerIconPanel = wrapper.getPlayerIconPanel();
			for (PlayerData playerData : pendingTournamentData.playerList) {
				ImageView iconView = (ImageView)this.mInflater.inflate(
					R.layout.simple_player_icon,
					playerIconPanel,
					false
				);
				playerIconPanel.addView(iconView);

				Picasso.get()
					.load(playerData.getPictureUrl())
					.placeholder(R.drawable.default_profile_picture)
					.error(R.drawable.default_profile_picture)
					.transform(this.mCircleTransformation)
					.fit()
					.into(iconView);
			}

		} else {
			// No summary for this id: clear the text and show the default icon and view action so
			// the recycled row keeps nothing stale.
			wrapper.getTextView().setText(null);
			wrapper.getIconView().setImageResource(LARGE_ICON[0]);
			wrapper.getActionButtonView().setImageResource(R.drawable.view_action);
		}
	}

	private static class Wrapper {
		private View mRootView;

		public Wrapper(View rootView) {
			this.mRootView = rootView;
		}

		private TextView mTextView;
		public TextView getTextView() {
			if (this.mTextView == null) {
				this.mTextView = this.mRootView.findViewById(android.R.id.text1);
			}
			return this.mTextView;
		}

		private ImageView mIconView;
		public ImageView getIconView() {
			if (this.mIconView == null) {
				this.mIconView = this.mRootView.findViewById(R.id.icon);
			}
			return this.mIconView;
		}

		private ImageView mActionButtonView;
		public ImageView getActionButtonView() {
			if (this.mActionButtonView == null) {
				this.mActionButtonView = this.mRootView.findViewById(R.id.action_button);
			}
			return this.mActionButtonView;
		}

		private FlowLayout mPlayerIconPanel;
		public FlowLayout getPlayerIconPanel() {
			if (this.mPlayerIconPanel == null) {
				this.mPlayerIconPanel = this.mRootView.findViewById(R.id.player_icon_panel);
			}
			return this.mPlayerIconPanel;
		}
	}
}
