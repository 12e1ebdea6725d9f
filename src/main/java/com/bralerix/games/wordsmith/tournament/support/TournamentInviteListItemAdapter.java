/*
 * Binds tournament invite rows to disabled list items showing the invited player's picture, name,
 * win/loss pie and label, an unconfirmed marker and a difficulty meter. swapData installs the
 * invites cursor of a TournamentInviteListData and looks up the current player's profile in its
 * player map; bindView then finds each row's player in the same map. Difficulty compares the row
 * player's strength rating to the current player's and is hidden for the current player's own row,
 * an unknown profile or a zero rating. Child views are found once per row and cached in a Wrapper
 * kept as the view tag.
 */
package com.bralerix.games.wordsmith.tournament.support;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.bralerix.android.view.PieChartView;
import com.bralerix.android.view.StrengthMeter;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.imagefx.CircleTransformation;
import com.bralerix.games.wordsmith.model.TournamentInviteModel;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.tournament.R;
import com.squareup.picasso.Picasso;

public class TournamentInviteListItemAdapter extends ResourceCursorAdapter {

	/**
	 * Keys for the two pie chart slices; getWinLossView creates the slices under these keys and
	 * bindView sets their quantities.
	 */
	private static final int WIN_SLICE = 0;
	private static final int LOSS_SLICE = 1;

	private CircleTransformation mCircleTransformation = new CircleTransformation();

	private TournamentInviteListData mData;
	private PlayerData myPlayer;

	public TournamentInviteListItemAdapter(Context context) {
		super(context, R.layout.tournament_invite_item, null, 0);
	}

	/**
	 * With non-null data the player map must be non-null, as it is read here.
	 */
	public void swapData(TournamentInviteListData data) {
		this.mData = data;
		if (data != null) {
			swapCursor(this.mData.invitesCursor);
			String myPlayerId = ((WordsmithApplication)mContext.getApplicationContext()).getPlayerId();
			this.myPlayer = this.mData.playerMap.get(myPlayerId);
		} else {
			swapCursor(null);
			this.myPlayer = null;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Every row is disabled, so list items do not respond to clicks or selection.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	public Wrapper getWrapper(View view) {
		Wrapper wrapper = (Wrapper)view.getTag();
		if (wrapper == null) {
			wrapper = new Wrapper(view);
			view.setTag(wrapper);
		}
		return wrapper;
	}

	private static class Wrapper {
		private View mRootView;

		public Wrapper(View rootView) {
			this.mRootView = rootView;
		}

		private ImageView mIconView;
		public ImageView getIconView() {
			if (this.mIconView == null) {
				this.mIconView = this.mRootView.findViewById(R.id.icon);
			}
			return this.mIconView;
		}

		private TextView mPlayerNameView;
		public TextView getPlayerNameView() {
			if (this.mPlayerNameView == null) {
				this.mPlayerNameView = this.mRootView.findViewById(R.id.player_name);
			}
			return this.mPlayerNameView;
		}

		private TextView mUnconfirmedView;
		public TextView getUnconfirmedView() {
			if (this.mUnconfirmedView == null) {
				this.mUnconfirmedView = this.mRootView.findViewById(R.id.unconfirmed_label);
			}
			return this.mUnconfirmedView;
		}

		private TextView mWinLossLabelView;
		public TextView getWinLossLabelView() {
			if (this.mWinLossLabelView == null) {
				this.mWinLossLabelView = this.mRootView.findViewById(R.id.win_loss_ratio_label);
			}
			return this.mWinLossLabelView;
		}

		private PieChartView mWinLossView;
		/**
		 * Slices and their colours are added only on the first lookup for a view, so a recycled
		 * row never gains extra slices.
		 */
		public PieChartView getWinLossView() {
			if (this.mWinLossView == null) {
				this.mWinLossView = this.mRootView.findViewById(R.id.win_loss_ratio);

				Resources resources = this.mWinLossView.getResources();

				Paint lossesPaint = new Paint();
				lossesPaint.setColor(resources.getColor(R.color.losses_pie_color));
				this.mWinLossView.addSlice(LOSS_SLICE).wedgeFillPaint(lossesPaint);

				Paint winsPaint = new Paint();
				winsPaint.setColor(resources.getColor(R.color.wins_pie_color));
				this.mWinLossView.addSlice(WIN_SLICE).wedgeFillPaint(winsPaint);
			}
			return this.mWinLossView;
		}

		private StrengthMeter mDifficultyView;
		public StrengthMeter getDifficultyView() {
			if (this.mDifficultyView == null) {
				this.mDifficultyView = this.mRootView.findViewById(R.id.difficulty_meter);
			}
			return this.mDifficultyView;
		}
	}

	/**
	 * Ratio of the row player's rating to the current player's, halved; bindView checks that the
	 * current player's rating is non-zero before calling this.
	 */
	private double calculateDifficulty(PlayerData player) {
		return player.getStrengthRating() / this.myPlayer.getStrengthRating() / 2;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		TournamentInviteModel model = new TournamentInviteModel(c);
		Wrapper wrapper = getWrapper(view);

		PieChartView winLossView = wrapper.getWinLossView();

		PlayerData player = this.mData.playerMap.get(model.getPlayerId());
		if (player != null) {
			winLossView.slice(WIN_SLICE).quantity(player.getWins());
			winLossView.slice(LOSS_SLICE).quantity(player.getLosses());

			wrapper.getWinLossLabelView().setText(
				WordsUtils.getText(context.getResources(), R.string.win_loss_ratio_label,
					player.getWins(), player.getLosses())
			);

			// Skips the meter when the current player is unknown, when this row is the current
			// player, or when the rating is zero and would be a divisor.
			if (this.myPlayer != null &&
				this.myPlayer != player &&
				this.myPlayer.getStrengthRating() != 0) {

				wrapper.getDifficultyView().setVisibility(View.VISIBLE);

				double difficulty = calculateDifficulty(player);
				// Scales to a percentage with a floor of 10: difficulty 0.5 gives 50, while 0.05
				// gives 5 and is raised to 10.
				wrapper.getDifficultyView().setStrength(Math.max(10, (int)(difficulty * 100.0)));
			} else {
				wrapper.getDifficultyView().setVisibility(View.INVISIBLE);
			}

			// The unconfirmed label stays visible until the invite is accepted.
			wrapper.getUnconfirmedView().setVisibility(
				model.isAccepted() ? View.INVISIBLE : View.VISIBLE);

			wrapper.getPlayerNameView().setText(player.getPlayerName());
			Picasso.get()
				.load(player.getPictureUrl())
				.placeholder(R.drawable.default_profile_picture)
				.error(R.drawable.default_profile_picture)
				.transform(this.mCircleTransformation)
				.fit()
				.into(wrapper.getIconView());
		} else {
			// No profile for this invite: zero the pie and blank every view so a recycled row
			// shows nothing from its previous player.
			winLossView.slice(WIN_SLICE).quantity(0);
			winLossView.slice(LOSS_SLICE).quantity(0);
			wrapper.getDifficultyView().setVisibility(View.INVISIBLE);
			wrapper.getPlayerNameView().setText(null);
			wrapper.getIconView().setImageDrawable(null);
			wrapper.getWinLossLabelView().setText(null);
			wrapper.getUnconfirmedView().setVisibility(View.INVISIBLE);
		}
	}

}
