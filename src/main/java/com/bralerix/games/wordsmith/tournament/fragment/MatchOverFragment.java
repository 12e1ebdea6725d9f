/*
 * Shows the end-of-match result dialog for a tournament game. A background loader fetches the game
 * row, the tournament match row for that game, the players' data and the tournament's player
 * count, and onLoadFinished passes the result to refreshUI. refreshUI fills in titles, rewards,
 * names and scores, and hides everything until a winner is known. On the first animated refresh,
 * one ScoreAnimation thread per player counts a score up and counts down a shared two-count latch,
 * while a MatchAnimation thread waits on that latch before revealing the trophy or star. Worker
 * threads change views only by posting to mHandler, and button clicks go to the listener set
 * through setListener.
 */
package com.bralerix.games.wordsmith.tournament.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bralerix.android.loaders.ObjectLoader;
import com.bralerix.android.media.SoundEffectPlayer;
import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.model.GameModel;
import com.bralerix.games.wordsmith.model.PlayerStateModel;
import com.bralerix.games.wordsmith.model.TournamentMatchModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.tournament.R;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own loader callback, so the results of loader id 0 come back here and drive
 * refreshUI.
 */
public class MatchOverFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<MatchOverFragment.MatchOverData>
{
    private static final String TAG = "MatchOverFrag";
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the animation threads post all view and sound work to it.
     */
    private Handler mHandler = new Handler();
    private MatchOverData mData;
    private Uri mGameUri;
    /**
     * Set by the first animated refresh, so later refreshes show the results without replaying the
     * count-up and sounds.
     */
    private boolean mShowingResults;
    /**
     * Read once in onCreate; when true, refreshUI computes no coin rewards and both reward views
     * end up hidden.
     */
    private boolean mFreePlayEnabled;
    private SoundEffectPlayer mSoundPlayer;
    private SharedPreferences mPrefs;
    
    private MatchOverFragmentListener mListener;
    
    /**
     * Stores the URI as a string in the arguments so that onCreate can parse it back, including
     * after the fragment is recreated; a null gameUri would fail at toString.
     */
    public static MatchOverFragment newInstance(Uri gameUri)
    {
        MatchOverFragment f = new MatchOverFragment();
        Bundle args= new Bundle();
        args.putString("gameUri", gameUri.toString());
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mFreePlayEnabled = WordsUtils.isTournamentFreePlayEnabled(getActivity());
        
        Bundle args = getArguments();
        if (args != null)
        {
            String gameUriStr = args.getString("gameUri");
            if (gameUriStr != null)
            {
                mGameUri = Uri.parse(gameUriStr);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The content is set here, and refreshUI finds every view through getDialog().
        Dialog d = new Dialog(getActivity(), R.style.Widget_TransitionDialog);
        d.setContentView(R.layout.match_over_fragment);
        
        setCancelable(true);
        
        return d;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // These preferences supply the tournament reward amounts that refreshUI looks up by key.
        mPrefs = getActivity().getSharedPreferences("com.bralerix.games.wordsmith_preferences", Context.MODE_PRIVATE);
        
        // Sounds are loaded before the loader starts, because the first animated refresh plays
        // them through mSoundPlayer.
        initSounds();
        
        // Start things going
        getActivity().getSupportLoaderManager().initLoader(0, null, this);

        // With no data yet, this takes the hide-everything branch, so nothing stale shows while
        // the loader runs.
        refreshUI(false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        if (mSoundPlayer != null)
        {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    private void initSounds()
    {
        // Loads are done up front so that later play calls can refer to the sounds by their
        // resource ids.
        mSoundPlayer = WordsUtils.createSoundEffectPlayer(getActivity(), 64, AudioManager.STREAM_MUSIC, 0);
        
        // Load up all of the sounds
        mSoundPlayer.loadSound(R.raw.beep1, 1);
        mSoundPlayer.loadSound(R.raw.slam1, 1);
        mSoundPlayer.loadSound(R.raw.sad_trombone, 1);
        mSoundPlayer.loadSound(R.raw.cheers, 1);
    }

    /**
     * Stores the loaded data and asks for an animated refresh; refreshUI itself turns animation
     * off if results were already shown once.
     */
    private void onDataLoaded(Dialog dialog, MatchOverData data)
    {
        mData = data;
        
        refreshUI(true);
    }

    private void refreshUI(boolean animate)
    {
        final Dialog d = getDialog();
        // Before the dialog exists, or once it is gone, there are no views to update.
        if (d == null) return;
        
        ImageView titleView = d.findViewById(R.id.title);
        ImageView imageView = d.findViewById(R.id.image);
        TextView textView = d.findViewById(R.id.text);
        View panel1 = d.findViewById(R.id.player1_panel);
        View panel2 = d.findViewById(R.id.player2_panel);
        View nextButton = d.findViewById(R.id.next_button);
        View playAgainButton = d.findViewById(R.id.play_again_button);
        View dismissButton = d.findViewById(R.id.dismiss_button);
        
        View reward1 = panel1.findViewById(R.id.reward);
        View reward2 = panel2.findViewById(R.id.reward);
        
        if (mData != null && mData.gameModel != null)
        {
            // Built from the game's tournament id and captured by both navigation listeners.
            final Uri tournamentUri = Uri.withAppendedPath(WordsStore.Tournaments.CONTENT_URI, mData.gameModel.getTournamentId());

            // Make sure the buttons have the proper listeners
            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listeners are reattached on every refresh; with no listener set, next
                    // and play-again do nothing.
                    if (mListener != null) mListener.onNextMatch(tournamentUri);
                }
            });
            
            playAgainButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null) mListener.onPlayAgain(tournamentUri);
                }
            });
            
            dismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
        
        // Results appear only once the match names a winner; until then the else branch keeps
        // everything hidden.
        if (mData != null && mData.matchModel != null && mData.gameModel != null && mData.matchModel.getWinnerPlayerId() != null)
        {
            String myPlayerId = ((WordsmithApplication)getActivity().getApplication()).getPlayerId();
            String winningPlayerId = mData.matchModel.getWinnerPlayerId();
            
            // The winner is looked up among the game's player states; if it is missing, nothing is
            // shown and two warnings are logged.
            PlayerStateModel playerState = mData.gameModel.getPlayerState(winningPlayerId);
            if (playerState != null)
            {
            
                // A first animated refresh keeps animate true and sets the flag; any later
                // animated call finds the flag set and runs without animation.
                if (animate)
                {
                    if (mShowingResults) animate = false;
                    mShowingResults = true;
                }
            
                // The result counts as a win only when the local player is the winner.
                boolean win = (playerState != null && myPlayerId.equals(playerState.getPlayerId()));
                
                // A null advance match id marks the final match, which offers play-again; an
                // intermediate match offers next instead.
                if (mData.matchModel.getAdvanceMatchId() == null)
                {
                    // This is the final match
                    if (win)
                    {
                        titleView.setImageResource(R.drawable.you_win);
                        imageView.setImageResource(R.drawable.trophy);
                        // When animating, the trophy stays hidden here and MatchAnimation reveals
                        // it with the rotate-in animation once the scores finish.
                        imageView.setVisibility(animate ? View.INVISIBLE : View.VISIBLE);
                        textView.setText(R.string.won_tournament_message);
                    }
                    else
                    {
                        // On a loss the image view is not touched, so after the initial hide it
                        // stays invisible.
                        titleView.setImageResource(R.drawable.you_lose);
                        textView.setText(R.string.lost_tournament_message);
                    }
                    
                    playAgainButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    // This is an intermediate match
                    if (win)
                    {
                        titleView.setImageResource(R.drawable.match_results);
                        imageView.setImageResource(R.drawable.star);
                        // As with the trophy: when animating, MatchAnimation reveals the star
                        // after the scores count up.
                        imageView.setVisibility(animate ? View.INVISIBLE : View.VISIBLE);
                        textView.setText(R.string.won_match_message);
                    }
                    else
                    {
                        titleView.setImageResource(R.drawable.game_over);
                        textView.setText(R.string.lost_match_message);
                    }
                    
                    nextButton.setVisibility(View.VISIBLE);
                }
                
                textView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                
                reward1.setVisibility(View.VISIBLE);
                reward2.setVisibility(View.VISIBLE);
                
                // Determine if the player that is being shown first has to be swapped
                if (!mData.gameModel.getPlayerState(0).getPlayerId().equals(playerState.getPlayerId()))
                {
                    // reward1 must end up as the winner's reward view: if player 0 is not the
                    // winner, the views are swapped, so reward1 becomes panel2's view and reward2
                    // becomes panel1's.
                    View tmp = reward1;
                    reward1 = reward2;
                    reward2 = tmp;
                }
                
                int reward1Amount = 0;
                int reward2Amount = 0;
                
                if (!mFreePlayEnabled)
                {
                    // First the rewards for the round
                    reward1Amount += mPrefs.getInt("tournament_reward_" + mData.numberOfPlayers + "p_r" + mData.matchModel.getRoundNumber(), 0);
                    
                    // If this is the final round then give out the rewards for the final round ranking.
                    if (mData.matchModel.getAdvanceMatchId() == null)
                    {
                        // On the final match the winner also gets the first-place amount and the
                        // loser gets the second-place amount.
                        reward1Amount += mPrefs.getInt("tournament_reward_" + mData.numberOfPlayers + "p_first", 0);
                        reward2Amount += mPrefs.getInt("tournament_reward_" + mData.numberOfPlayers + "p_second", 0);
                    }
                }
                
                // Keep the space of an empty reward only if the other one is shown
                int hiddenVisibility = View.INVISIBLE;
                // For example, with amounts 50 and 0, the empty reward becomes INVISIBLE so the
                // panels stay aligned; with both at 0, both collapse with GONE.
                if (reward1Amount <= 0 && reward2Amount <= 0) hiddenVisibility = View.GONE;
                
                if (reward1Amount > 0)
                {
                    ((TextView)reward1.findViewById(R.id.currency)).setText(WordsUtils.getText(getResources(), R.string.coins_earned, reward1Amount));
                    reward1.setVisibility(View.VISIBLE);
                }
                else
                {
                    reward1.setVisibility(hiddenVisibility);
                }
                
                if (reward2Amount > 0)
                {
                    ((TextView)reward2.findViewById(R.id.currency)).setText(WordsUtils.getText(getResources(), R.string.coins_earned, reward2Amount));
                    reward2.setVisibility(View.VISIBLE);
                }
                else
                {
                    reward2.setVisibility(hiddenVisibility);
                }
                
                
                // Holds one count per panel; each refreshPlayerUI call counts down exactly once,
                // either at once or when its ScoreAnimation ends.
                CountDownLatch scoreLatch = new CountDownLatch(2);
                
                refreshPlayerUI(mData.gameModel.getPlayerState(0), panel1, animate, scoreLatch);
                refreshPlayerUI(mData.gameModel.getPlayerState(1), panel2, animate, scoreLatch);
                            
                if (animate)
                {
                    // The cheer or trombone starts together with the score count-up.
                    mSoundPlayer.play(win ? R.raw.cheers : R.raw.sad_trombone);
                    boolean tournamentOver = (mData.matchModel.getAdvanceMatchId() == null);
                    // Constructed on this thread, so the image is hidden before the worker starts
                    // waiting.
                    new MatchAnimation(getActivity(), imageView, tournamentOver, win, scoreLatch).start();
                }
            }
            else
            {
                // Both the winner id and the game's player ids are logged to help trace the
                // mismatch.
                Log.w(TAG, "Cannot find winning player data even though the winningPlayerId=" + winningPlayerId);
                Log.w(TAG, "Game playerIds=" + mData.gameModel.getPlayerIds() + ",myPlayerId=" + myPlayerId);
            }
        }
        else
        {
            // Hide everything until the results are available
            imageView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
            panel1.setVisibility(View.INVISIBLE);
            panel2.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playAgainButton.setVisibility(View.INVISIBLE);
            reward1.setVisibility(View.INVISIBLE);
            reward2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills one player panel with name and score; it must count down scoreLatch exactly once so
     * that MatchAnimation is not left waiting.
     */
    private void refreshPlayerUI(PlayerStateModel playerState, View panel, boolean animate, CountDownLatch scoreLatch)
    {
        TextView playerNameView = panel.findViewById(R.id.player_name);
        TextView scoreView = panel.findViewById(R.id.score);
        
        Integer score = playerState.getScore();
        // A missing score shows as 0, which also makes the animation's duration 0.
        if (score == null) score = 0;
        
        if (animate)
        {
            // Fill the score using animation
            new ScoreAnimation(getActivity(), scoreView, score, scoreLatch).start();
        }
        else
        {
            // Just set the value
            scoreView.setText(score.toString());
            scoreLatch.countDown();
        }
        
        // The name comes from playerMap keyed by player id, which the loader fills only when both
        // the game and match cursors have a first row.
        playerNameView.setText(mData.playerMap.get(playerState.getPlayerId()).getPlayerName());

        panel.setVisibility(View.VISIBLE);
    }
    
    public MatchOverFragmentListener getListener()
    {
        return mListener;
    }

    public void setListener(MatchOverFragmentListener listener)
    {
        mListener = listener;
    }

    /**
     * A worker thread that counts one score view up from 0 to the target along a decelerating
     * curve, posting each changed value to the UI thread.
     */
    private class ScoreAnimation extends Thread
    {
        /** How long a dead-zone is to exist after triggering an audio play. */
        private static final int AUDIO_THRESHOLD = 70;
        /** How many score points are counted per second */
        private static final int SCORE_POINTS_PER_SECOND = 100;
        /** How often to update the display */
        private static final int UPDATE_INTERVAL = 10;

        private TextView mScoreView;
        private int mScore;
        /**
         * Holds the last value handed to updateScore; it is written only on this worker thread.
         */
        private int mCurrentScore;
        private int mDuration;
        private Interpolator mInterpolator;
        private long mLastAudioPlay;
        private CountDownLatch mScoreLatch;
        
        public ScoreAnimation(Context context, TextView scoreView, int score, CountDownLatch scoreLatch)
        {
            super("ScoreAnimation");
            
            mScoreView = scoreView;
            mScore = score;
            // Counts SCORE_POINTS_PER_SECOND points per second, so a score of 250 takes (250 *
            // 1000) / 100 = 2500 ms to count up.
            mDuration = (score * 1000) / SCORE_POINTS_PER_SECOND; // milliseconds
            mScoreLatch = scoreLatch;
            // This runs on the constructing thread, so the view reads 0 before the worker starts.
            scoreView.setText("0");
            
            mInterpolator = new DecelerateInterpolator();
        }
        
        @Override
        public void run()
        {
            try
            {
                // Elapsed time, not the step count, sets progress, so a late wake-up skips ahead
                // instead of slowing the count.
                long t1 = System.currentTimeMillis();
                long t2;
                
                do
                {
                    t2 = System.currentTimeMillis();
                    
                    // For a score of 250 over 2500 ms, at 1250 ms the fraction is 0.5, and the
                    // default decelerate curve gives 1-(1-0.5)^2 = 0.75, so 187. For a score of 0
                    // the float division gives NaN, the cast gives 0, and the loop ends after one
                    // pass.
                    int score = (int)(mScore * mInterpolator.getInterpolation(Math.min(1f, (float)(t2 - t1) / mDuration)));
                    updateScore(score);
                    
                    try
                    {
                        Thread.sleep(UPDATE_INTERVAL);
                    }
                    catch (InterruptedException ignore) { }
                }
                while (t2 < t1 + mDuration);
                
                // Make sure we are showing the correct number, even if we weren't on the timing
                if (mCurrentScore != mScore) updateScore(mScore);
            }
            catch (Throwable e)
            {
                Log.e(TAG, "Error during animation", e);
            }
            finally
            {
                // Counted down in finally, so an error still releases MatchAnimation.
                mScoreLatch.countDown();
            }
        }
        
        /**
         * Posts only when the value changes, so repeated equal values cause no UI work and no
         * beeps.
         */
        private void updateScore(final int score)
        {
            if (mCurrentScore != score)
            {            
                mCurrentScore = score;
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            long now = System.currentTimeMillis();
                            // mLastAudioPlay belongs to this animation, so the two panels beep on
                            // separate 70 ms schedules.
                            if (mLastAudioPlay + AUDIO_THRESHOLD < now)
                            {
                                mLastAudioPlay = now;
                                // The null check covers posts that run after onDestroy has
                                // released the player.
                                if (mSoundPlayer != null) mSoundPlayer.play(R.raw.beep1);
                            }
                            
                            mScoreView.setText(Integer.toString(score));
                        }
                        catch (Throwable e)
                        {
                            Log.e(TAG, "Error during animation", e);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * A worker thread that waits for the score count-ups and then, only on a win, shows the image
     * with the rotate-in animation and plays a slam when it ends.
     */
    private class MatchAnimation extends Thread implements Animation.AnimationListener
    {
        private Animation mAnimation;
        private ImageView mImageView;
        private CountDownLatch mScoreLatch;
        private boolean mWin;
        
        public MatchAnimation(Context context, ImageView image, boolean finals, boolean win, CountDownLatch scoreLatch)
        {
            super("MatchAnimation");
            
            mImageView = image;
            mScoreLatch = scoreLatch;
            mWin = win;
            
            // The animation reports back to this object, which is how onAnimationEnd fires.
            mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_in);
            mAnimation.setAnimationListener(this);
            
            mImageView.setVisibility(View.INVISIBLE);
        }
        
        @Override
        public void run()
        {
            try
            {
                try
                {
                    // The wait is capped at 1000 ms, so a count-up longer than a second, such as
                    // 250 points taking 2500 ms, is still running when the image appears.
                    mScoreLatch.await(1000, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException ignore) { }
    
                // On a loss nothing is posted, and the image stays invisible.
                if (mWin)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The image is made visible before the animation starts so the
                                // rotate-in is drawn.
                                mImageView.setVisibility(View.VISIBLE);
                                mImageView.startAnimation(mAnimation);
                            }
                            catch (Throwable e)
                            {
                                Log.e(TAG, "Error during animation", e);
                            }
                        }
                    });
                }
            }
            catch (Throwable e)
            {
                Log.e(TAG, "Error during animation", e);
            }
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            try
            {
                // The slam plays only after the rotate-in finishes, so it marks the moment the
                // image settles.
                mSoundPlayer.play(R.raw.slam1);
            }
            catch (Throwable e)
            {
                Log.e(TAG, "Error during animation", e);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    @Override
    public Loader<MatchOverData> onCreateLoader(int id, Bundle args)
    {
        // Built for the game URI parsed in onCreate.
        return new MatchLoader(getActivity(), mGameUri);
    }

    @Override
    public void onLoadFinished(Loader<MatchOverData> loader, MatchOverData data)
    {
        // The current dialog is passed along with the new data.
        onDataLoaded(getDialog(), data);
    }

    @Override
    public void onLoaderReset(Loader<MatchOverData> loader)
    {
    }
    
    /**
     * Everything the dialog needs: the two cursors, the models read from them, player data by id,
     * and the tournament's player count.
     */
    protected static class MatchOverData
    {
        // Should be closed, managed by the loader
        public Cursor gameCursor;
        
        public GameModel gameModel;

        // Should be closed, managed by the loader
        public Cursor matchCursor;
        public TournamentMatchModel matchModel;

        public Map<String, PlayerData> playerMap;
        
        /**
         * Stays 0 when the tournament row is missing, which makes the reward keys use "0p".
         */
        public int numberOfPlayers;
    }
    
    /**
     * Runs the queries on a background thread and closes the cursors it keeps when the data is
     * released.
     */
    protected static class MatchLoader extends ObjectLoader<MatchOverData>
    {
        private Uri mGameUri;
        
        public MatchLoader(Context context, Uri gameUri)
        {
            super(context);

            mGameUri = gameUri;
        }

        @Override
        public MatchOverData loadInBackground()
        {
            ContentResolver r = getContext().getContentResolver();
            MatchOverData data = new MatchOverData();
            data.gameCursor = r.query(mGameUri, null, null, null, null);
            // The match is found by game id, taken as the last path segment of the game URI.
            data.matchCursor = r.query(WordsStore.TournamentMatches.CONTENT_URI, null, "game_id = ?", new String[] { mGameUri.getLastPathSegment() }, null);
            // Both kept cursors are registered here and unregistered again in onReleaseResources
            // before they are closed.
            registerContentObserver(data.matchCursor);
            registerContentObserver(data.gameCursor);

            data.matchModel = new TournamentMatchModel(data.matchCursor);
            data.gameModel = new GameModel(data.gameCursor);
            
            // Both models must be on a first row before the player ids are read; otherwise
            // playerMap stays null.
            if (data.gameModel.moveToFirst() && data.matchModel.moveToFirst())
            {
                data.playerMap = WordsUtils.getPlayerDataMap(r, data.gameModel.getPlayerIds());
            }
            
            // Look up the number of players in the tournament
            Cursor c = r.query(Uri.withAppendedPath(WordsStore.Tournaments.CONTENT_URI, data.matchModel.getTournamentId()), new String[] { "number_of_players" }, null, null, null);
            try
            {
                if (c.moveToFirst()) data.numberOfPlayers = c.getInt(0);
            }
            finally
            {
                c.close();
            }
            
            return data;
        }

        @Override
        protected void onReleaseResources(MatchOverData data)
        {
            // Each cursor is closed at most once, and the fields are cleared so the released data
            // holds no cursors.
            if (data.gameCursor != null && !data.gameCursor.isClosed())
            {
                unregisterContentObserver(data.gameCursor);
                data.gameCursor.close();
                data.gameCursor = null;
            }
            
            if (data.matchCursor != null && !data.matchCursor.isClosed())
            {
                unregisterContentObserver(data.matchCursor);
                data.matchCursor.close();
                data.matchCursor = null;
            }
            
            // The map is cleared before the reference is dropped.
            if (data.playerMap != null)
            {
                data.playerMap.clear();
                data.playerMap = null;
            }
            
            data.matchModel = null;
            data.gameModel = null;
        }

    }
    
    /**
     * Both callbacks receive the tournament URI built in refreshUI.
     */
    public static interface MatchOverFragmentListener
    {
        public void onPlayAgain(Uri tournamentUri);
        public void onNextMatch(Uri tournamentUri);
    }

}
