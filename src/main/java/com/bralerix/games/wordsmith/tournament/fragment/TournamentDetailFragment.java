/*
 * Shows one tournament as a bracket of match nodes, with per-round headers and a chat action.
 * onActivityCreated reads the tournament URI from the launching intent, looks up the views and
 * sets up the round-colored backgrounds. It then hides the content behind a progress bar and
 * starts loader 0. When the load finishes, onLoadFinished stores the TournamentData, points the
 * tournament model at its cursor and calls rebuildBracket. That builds a node per match, links
 * each node to the match it advances to, then redraws the round headers and refreshes the chat
 * icon.
 */
package com.bralerix.games.wordsmith.tournament.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bralerix.android.view.ScrollZoomView;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.activity.actions.ChatAction;
import com.bralerix.games.wordsmith.imagefx.CircleTransformation;
import com.bralerix.games.wordsmith.model.TournamentMatchModel;
import com.bralerix.games.wordsmith.model.TournamentModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.tournament.R;
import com.bralerix.games.wordsmith.tournament.support.GameScoresData;
import com.bralerix.games.wordsmith.tournament.support.TournamentData;
import com.bralerix.games.wordsmith.tournament.support.TournamentLoader;
import com.bralerix.games.wordsmith.tournament.view.BracketView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class TournamentDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<TournamentData>{
    /**
     * Both drawables get the same colors and the same round count, so the stripes behind the
     * bracket and behind the header row are split into the same number of columns.
     */
    private RoundDrawable mRoundDrawable;
    private RoundDrawable mRoundHeaderDrawable;
    private ScrollZoomView mScrollView;
    private BracketView mBracket;
    private ViewGroup mHeaderContainer;
    private ProgressBar mProgressBar;
    private int mScoreActiveColor;
    private int mScoreInactiveColor;
    /**
     * Wraps the tournament cursor; rebuildHeaders reads the player count from it through
     * bindRoundHeading, so it must sit on a row before headers are bound.
     */
    private TournamentModel mTournamentModel;
    private CircleTransformation mCircleTransformation = new CircleTransformation();
    private Uri mTournamentUri;
    /**
     * Stays null until the first load finishes; bindBracketNodeView and bindPlayerData dereference
     * it, which is why they are only reached from inside rebuildBracket's mData check.
     */
    private TournamentData mData;
    private LayoutInflater mInflater;
    /**
     * When set, coin rewards are hidden from every round heading.
     */
    private boolean mFreePlayEnabled;
    /**
     * Holds the reward amounts that bindRoundHeading reads by player count and round.
     */
    private SharedPreferences mPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so createBracketNodeView can inflate node layouts after this callback returns.
        mInflater = inflater;
        return inflater.inflate(R.layout.fragment_tournament_detail, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the chat item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFreePlayEnabled = WordsUtils.isTournamentFreePlayEnabled(getActivity());
        mPrefs = getActivity().getSharedPreferences("com.bralerix.games.wordsmith_preferences",
                Context.MODE_PRIVATE);
        mTournamentModel = new TournamentModel();
        // The last path segment of this URI is the tournament key used to look up unread chat
        // messages.
        mTournamentUri = getActivity().getIntent().getData();

        mScrollView = getView().findViewById(R.id.scroll_view);
        mBracket = getView().findViewById(R.id.bracket);
        mHeaderContainer = getView().findViewById(R.id.header_container);
        mProgressBar = getView().findViewById(R.id.progress_bar);

        Resources res = getResources();
        mScoreActiveColor = res.getColor(R.color.bracket_node_score_active);
        mScoreInactiveColor = res.getColor(R.color.bracket_node_score_inactive);
        // Only five stripe colors exist, so RoundDrawable draws nothing for a bracket with more
        // than five rounds.
        final int[] colors = {
                res.getColor(R.color.bracket_round1_background),
                res.getColor(R.color.bracket_round2_background),
                res.getColor(R.color.bracket_round3_background),
                res.getColor(R.color.bracket_round4_background),
                res.getColor(R.color.bracket_round5_background),
        };
        // The bracket's parent gets the stripes, so they fill the whole area behind the nodes
        // rather than only the bracket view.
        mRoundDrawable = new RoundDrawable(colors);
        ((View)mBracket.getParent()).setBackgroundDrawable(mRoundDrawable);

        mRoundHeaderDrawable = new RoundDrawable(colors);
        mHeaderContainer.setBackgroundDrawable(mRoundHeaderDrawable);
        mScrollView.setStretchToViewport(true);
        // show the progress bar while we're loading
        mScrollView.getChildAt(0).setVisibility(View.INVISIBLE);
        mScrollView.requestLayout();
        mProgressBar.setVisibility(View.VISIBLE);

        // Without a tournament URI there is nothing to load, so the host activity is closed
        // instead.
        if(mTournamentUri != null)
            getLoaderManager().initLoader(0, null, this);
        else {
           getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tournament, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item may be missing from the menu, hence the null check.
        MenuItem chat = menu.findItem(R.id.chat);
        if(chat != null) {
            Integer messages = null;
            // Before the first load, messages stays null and the plain chat icon is shown.
            if(mData != null)
                messages = mData.unreadMessages.get(mTournamentUri.getLastPathSegment());
            if(messages != null && messages > 0)
                chat.setIcon(R.drawable.ic_menu_chat_unread);
            else
                chat.setIcon(R.drawable.ic_menu_chat);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.chat) {
            new ChatAction().execute(getActivity(), null, mTournamentUri, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two passes over the match cursor are used because a parent match can come after its children
     * in cursor order: the first pass builds every node keyed by match id, and the second links
     * them. A child fills the parent's left slot first, then the right; any further child is not
     * linked. For example, matches A and B advancing to C, with C having no advance id, give root
     * C with A on the left and B on the right in cursor order. With no data, the root stays null,
     * which clears the bracket and headers.
     */
    private void rebuildBracket() {
        FragmentActivity context = getActivity();
        BracketView.BracketNode rootNode = null;
        if(mData != null) {
            HashMap<String, BracketView.BracketNode> children = new HashMap<>();
            TournamentMatchModel matchModel = new TournamentMatchModel(mData.matchesCursor);

            // create a node for every match
            if(matchModel.moveToFirst()) do {
                BracketView.BracketNode node = new BracketView.BracketNode(context);
                View v = createBracketNodeView(context);
                node.setView(v);
                bindBracketNodeView(matchModel, v);
                children.put(matchModel.getMatchId(), node);
            } while(matchModel.moveToNext());

            // setup the parent / child relationships
            if(matchModel.moveToFirst()) do {
                BracketView.BracketNode childNode = children.get(matchModel.getMatchId());
                String parentId = matchModel.getAdvanceMatchId();
                if(parentId != null) {
                    // Every advance id is looked up among the nodes built in the first pass.
                    BracketView.BracketNode parentNode = children.get(parentId);
                    if(parentNode.getLeftChild() == null)
                        parentNode.setLeftChild(childNode);
                    else if(parentNode.getRightChild() == null)
                        parentNode.setRightChild(childNode);
                } else {
                    // The match with no advance id is the final; if several rows have none, the
                    // last one in the cursor becomes the root.
                    rootNode = childNode;
                }
            } while(matchModel.moveToNext());
        }
        mBracket.setRootNode(rootNode);
        rebuildHeaders(rootNode);
        // refresh the chat icon's unread state
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Removes the old headings, then adds one heading per round, using the root's max depth as the
     * round count. For example, a depth of 3 gives "round 1", "round 2" and the final-round label.
     * The same count is passed to both stripe drawables.
     */
    private void rebuildHeaders(BracketView.BracketNode rootNode) {
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderContainer.removeAllViews();

        if(rootNode != null) {
            // populate header views for each round.
            int rounds = rootNode.getMaxDepth();

            mRoundDrawable.setRounds(rounds);
            mRoundHeaderDrawable.setRounds(rounds);

            for (int round = 0; round < rounds; round++) {
                // Inflated with no parent; addView then attaches it to the header row.
                View headingView = inflater.inflate(R.layout.bracket_round_header, null, false);
                bindRoundHeading(headingView, round + 1, round == rounds - 1);
                mHeaderContainer.addView(headingView);
            }
        }
    }

    /**
     * pos is 1-based, so round index 0 becomes heading number 1.
     */
    private void bindRoundHeading(View headingView, int pos, boolean isLast) {
        TextView textView = headingView.findViewById(R.id.text);
        Resources res = getActivity().getResources();
        if(isLast)
            textView.setText(res.getText(R.string.final_round));
        else
            textView.setText(res.getString(R.string.round_number, pos));
        TextView currencyIcon1 = headingView.findViewById(R.id.currency);
        TextView currencyIcon2 = headingView.findViewById(R.id.currency2);
        TextView separator = headingView.findViewById(R.id.separator);

        if(mFreePlayEnabled || mTournamentModel == null) {
            // The first icon is made INVISIBLE rather than GONE so it keeps its space in the
            // heading; the second icon and the separator collapse.
            currencyIcon1.setVisibility(View.INVISIBLE);
            currencyIcon2.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else {
            // bind coins rewards for this round
            int numPlayers = mTournamentModel.getNumberOfPlayers();
            // get the coins the user gets for just participating in this round
            int coins = mPrefs.getInt("tournament_reward_" + numPlayers + "p_r" + pos, 0);
            if (isLast) {
                // just join with the winner coins for the tournament to whatever was for the user participating in the round
                coins += mPrefs.getInt("tournament_reward_" + numPlayers + "p_first", 0);
            }
            if(coins > 0) {
                currencyIcon1.setText(Integer.toString(coins));
                currencyIcon1.setVisibility(View.VISIBLE);
            } else
                currencyIcon1.setVisibility(View.INVISIBLE);

            // A second-place amount, with its separator, can only appear on the final heading.
            if (isLast) {
                int coins2 = mPrefs.getInt("tournament_reward_" + numPlayers + "p_second", 0);
                if (coins2 > 0) {
                    currencyIcon2.setText(Integer.toString(coins2));
                    currencyIcon2.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.VISIBLE);
                } else {
                    currencyIcon2.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                }
            } else {
                currencyIcon2.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds both player slots, makes the node open its game when one exists, and shows the game's
     * unread chat count as a badge.
     */
    private void bindBracketNodeView(TournamentMatchModel matchModel, View v) {
        final Context context = getActivity();

        View view1 = v.findViewById(R.id.first_player);
        bindPlayerData(context, matchModel, matchModel.getPlayerId1(), view1);

        View view2 = v.findViewById(R.id.second_player);
        bindPlayerData(context, matchModel, matchModel.getPlayerId2(), view2);

        final String gameId = matchModel.getGameId();
        // Matches with no game yet get no click listener, so tapping them does nothing.
        if(gameId != null) {
            final Uri gameUri = Uri.withAppendedPath(WordsStore.Games.CONTENT_URI, gameId);
            // If a game is associated with the match, tapping the match should jump to the game.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gameIntent = new Intent(Intent.ACTION_VIEW, gameUri);
                    // Limiting the intent to this app's package keeps the game URI from resolving
                    // to another app; CLEAR_TOP reuses an existing game screen in the task.
                    gameIntent.setPackage(getActivity().getPackageName());
                    gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(gameIntent);
                }
            });
        }

        TextView messageIndicator = v.findViewById(R.id.message_indicator);

        // Unread counts for nodes are keyed by game id, unlike the tournament-level count in
        // onPrepareOptionsMenu.
        Integer messageCount = mData.unreadMessages.get(gameId);
        if(messageCount != null && messageCount > 0) {
            messageIndicator.setText(Integer.toString(messageCount));
            messageIndicator.setVisibility(View.VISIBLE);
        } else
            messageIndicator.setVisibility(View.GONE);
    }

    /**
     * A player id with no entry in the player map is shown as a waiting slot with no picture,
     * winner style or score. A known player is styled as the winner only when their id equals the
     * match's winner id. Their score comes from the scores stored under the match's game id, and
     * the score is left blank when either the game or the player's score is missing.
     */
    protected void bindPlayerData(Context context, TournamentMatchModel matchModel, String playerId, View view) {
        ImageView imageView = view.findViewById(R.id.icon);
        TextView nameView = view.findViewById(R.id.player_name);
        View scoreContainer = view.findViewById(R.id.score_container);
        TextView scoreView = view.findViewById(R.id.score);

        PlayerData playerData = mData.playerMap.get(playerId);
        if (playerData != null) {
            // The default profile picture is shown while loading and when loading fails, and the
            // image is cropped to a circle.
            Picasso.get()
                    .load(playerData.getPictureUrl())
                    .placeholder(R.drawable.default_profile_picture)
                    .error(R.drawable.default_profile_picture)
                    .transform(mCircleTransformation)
                    .fit()
                    .into(imageView);
            nameView.setText(playerData.getPlayerName());

            if (playerId.equals(matchModel.getWinnerPlayerId())) {
                scoreContainer.setBackgroundColor(mScoreActiveColor);
                nameView.setTextAppearance(context, R.style.Widget_Bracket_Node_TextView_Winner_TextAppearance);
                scoreView.setTextAppearance(context, R.style.Widget_Bracket_Node_TextView_Winner_TextAppearance);
            } else {
                scoreContainer.setBackgroundColor(mScoreInactiveColor);
                nameView.setTextAppearance(context, R.style.Widget_Bracket_Node_TextView_Normal_TextAppearance);
                scoreView.setTextAppearance(context, R.style.Widget_Bracket_Node_TextView_Normal_TextAppearance);
            }

            // try to get the game scores for this match
            GameScoresData gameScoresData = mData.gameScoresData.get(matchModel.getGameId());
            if(gameScoresData != null) {
                Integer score = gameScoresData.getScore(playerId);
                if(score != null)
                    scoreView.setText(score.toString());
                else
                    scoreView.setText(null);
            } else
                scoreView.setText(null);
        } else {
            nameView.setText(R.string.node_waiting);
            nameView.setTextAppearance(context, R.style.Widget_Bracket_Node_TextView_Waiting_TextAppearance);
        }

        // Whether the score box shows depends only on the match having a game, not on whether the
        // player is known.
        if(matchModel.getGameId() != null) {
            scoreContainer.setVisibility(View.VISIBLE);
        } else {
            scoreContainer.setVisibility(View.GONE);
        }
    }

    protected View createBracketNodeView(Context context) {
        // mBracket is passed only so the layout params match the bracket; the view is not attached
        // here.
        return mInflater.inflate(R.layout.bracket_node, mBracket, false);
    }

    @Override
    public Loader<TournamentData> onCreateLoader(int id, Bundle args) {
        // Reads the URI set in onActivityCreated, which is set before initLoader is called.
        return new TournamentLoader(getActivity(), mTournamentUri);
    }

    @Override
    public void onLoadFinished(Loader<TournamentData> loader, TournamentData data) {
        // Must be stored before rebuildBracket, which reads it for every node.
        mData = data;
        // the players cursor reloads the screen when their profiles land
        if(!data.unknownPlayerIds.isEmpty())
            WordsmithServiceHelper.syncPlayerProfiles(getActivity(), data.unknownPlayerIds, true, false, null);
        mTournamentModel.setCursor(data.tournamentCursor);
        // Places the model on the first row so the player count can be read while the round
        // headings are bound.
        mTournamentModel.moveToFirst();
        rebuildBracket();
        // The progress bar is swapped back out for the bracket content shown at the start of
        // loading.
        mProgressBar.setVisibility(View.GONE);
        mScrollView.getChildAt(0).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<TournamentData> loader) {
        // Detaches the model from the released cursor before the views are rebuilt.
        mTournamentModel.setCursor(null);
        rebuildBracket();
    }

    /**
     * Paints equal-width vertical stripes, one per round, each in that round's color.
     */
    private static class RoundDrawable extends Drawable {
        private int[] mColors;
        private int mRounds;

        public RoundDrawable(int[] colors) {
            mColors = colors;
        }

        public void setRounds(int rounds) {
            mRounds = rounds;
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing for zero rounds or for more rounds than colors. For example, a
            // 1000-pixel-wide canvas with 4 rounds gives 250-pixel stripes covering 0–250, 250–500
            // and so on, each in colors 0 through 3.
            if (mRounds > 0 && mRounds <= mColors.length) {
                float roundWidth = (float) canvas.getWidth() / mRounds;
                float roundHeight = canvas.getHeight();
                Paint p = new Paint();
                for (int round = 0; round < mRounds; round++) {
                    p.setColor(mColors[round]);
                    canvas.drawRect(round * roundWidth, 0, (round + 1) * roundWidth, roundHeight, p);
                }
            }
        }

        /**
         * Alpha and color filters have no effect on this drawable.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // UNKNOWN is returned because the stripes' opacity depends on the supplied colors.
            return PixelFormat.UNKNOWN;
        }
    }
}
