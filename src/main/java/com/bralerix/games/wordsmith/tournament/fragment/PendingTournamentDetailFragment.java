/*
 * Shows one pending tournament, identified by the data URI of the hosting activity's intent, and
 * lets the user accept or decline its invite or invite more players. A loader delivers
 * TournamentInviteListData, which setPendingTournamentData hands to the list adapter and wraps in
 * a PendingTournamentModel; updateUI and the options menu then read that shared state. Replies and
 * invites run as tasks on the application's executor service. A broadcast receiver, registered
 * between onStart and onStop, closes the screen when this tournament's invite is declined. Syncs
 * of the tournament and of its players' profiles are also requested.
 */
package com.bralerix.games.wordsmith.tournament.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bralerix.android.util.BroadcastDispatcher;
import com.bralerix.games.wordsmith.PlayerPickerActivity;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.activity.BaseFragmentActivity;
import com.bralerix.games.wordsmith.model.PendingTournamentModel;
import com.bralerix.games.wordsmith.model.PlayerRef;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.R;
import com.bralerix.games.wordsmith.tournament.support.PendingTournamentDataLoader;
import com.bralerix.games.wordsmith.tournament.support.TournamentInviteListData;
import com.bralerix.games.wordsmith.tournament.support.TournamentInviteListItemAdapter;
import com.bralerix.games.wordsmith.tournament.tasks.TournamentInviteReplyTask;
import com.bralerix.games.wordsmith.tournament.tasks.TournamentInviteTask;

import java.util.Arrays;
import java.util.HashSet;

public class PendingTournamentDetailFragment extends Fragment {
    /**
     * Request code for the player picker; onActivityResult routes results with this code to
     * onInviteResult.
     */
    private static final int INVITE_PLAYER = 0;

    /**
     * Must stay sorted ascending for Arrays.binarySearch in updateUI, and index-aligned with
     * LARGE_ICON so a found position selects the matching icon.
     */
    private static int[] NUM_PLAYERS = new int[] { 4, 8, 16, 32 };
    private static int[] LARGE_ICON = new int[] { R.drawable.ic_4p, R.drawable.ic_8p, R.drawable.ic_16p, R.drawable.ic_32p };

    private Uri mPendingTournamentUri;
    private ListView mListView;
    private TournamentInviteListItemAdapter mAdapter;
    private PendingTournamentModel mTournamentModel;
    private TournamentInviteListData mData;
    private View mInviteReplyPanel;
    private TextView mInviteReplyCoinView;

    private TextView mTurnTimeLimitView;

    private View mInviteCostPanel;

    private BroadcastDispatcher mDispatcher;

    /**
     * Keeps checkForProfiles to one profile sync per resume; onPause clears it so the next data
     * load after returning syncs again.
     */
    private boolean mCheckedProfiles;

    /**
     * Created with no Looper argument, so posted runnables run on the looper of the thread that
     * constructed the fragment.
     */
    private Handler mHandler = new Handler();
    private boolean mFreePlayEnabled;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_tournament_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read once per activity creation; updateUI uses it to decide whether the cost panel
        // shows.
        mFreePlayEnabled = WordsUtils.isTournamentFreePlayEnabled(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListView = getView().findViewById(android.R.id.list);
        View topHeaderView = inflater.inflate(R.layout.pending_tournament_detail_top, mListView, false);
        // Header and footer are added as non-selectable, and before setAdapter below, so list
        // positions are shifted by one header row.
        mListView.addHeaderView(topHeaderView, null, false);

        final View botFooterView = inflater.inflate(R.layout.pending_tournament_detail_bottom, mListView, false);
        mListView.addFooterView(botFooterView, null, false);

        Intent intent = getActivity().getIntent();
        // May be null; checkForChanges then skips the sync, and the loader receives the null URI
        // as is.
        mPendingTournamentUri = intent.getData();

        mTurnTimeLimitView = getView().findViewById(R.id.turn_time_limit);

        mInviteReplyPanel = getView().findViewById(R.id.invite_reply_panel);
        mInviteCostPanel = mInviteReplyPanel.findViewById(R.id.cost_panel);
        mInviteReplyCoinView = mInviteReplyPanel.findViewById(R.id.cost);

        Button buttonYes = mInviteReplyPanel.findViewById(R.id.accept_button);
        Button buttonNo = mInviteReplyPanel.findViewById(R.id.deny_button);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToInvite(true);
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToInvite(false);
            }
        });

        mAdapter = new TournamentInviteListItemAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // Loader id 0 reconnects to an existing loader across configuration changes instead of
        // creating a new one. Any delivery without a valid tournament row, including null data,
        // finishes the activity.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<TournamentInviteListData>() {
            @Override
            public Loader<TournamentInviteListData> onCreateLoader(int id, Bundle args) {
                return new PendingTournamentDataLoader(getActivity(), mPendingTournamentUri);
            }

            @Override
            public void onLoadFinished(Loader<TournamentInviteListData> loader, TournamentInviteListData data) {
                setPendingTournamentData(data);

                if (mTournamentModel == null) {
                    // pending tournament no longer exists
                    getActivity().finish();
                }
            }

            @Override
            public void onLoaderReset(Loader<TournamentInviteListData> loader) {
                setPendingTournamentData(null);
            }
        });
        // Runs before any data arrives, so the model is null: the reply panel is hidden and the
        // time-limit label cleared.
        updateUI();
        checkForChanges();
    }

    protected void invite() {
        Intent intent = new Intent(getActivity(), PlayerPickerActivity.class);
        startActivityForResult(intent, INVITE_PLAYER);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCheckedProfiles = false;
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // A fresh dispatcher per onStart, paired with the unregister in onStop, so the receiver is
        // only active while the fragment is started.
        mDispatcher = new BroadcastDispatcher();
        mDispatcher.registerReceiver("com.bralerix.games.wordsmith.TOURNAMENT_INVITE_REPLY_SUCCESS",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Uri uri = intent.getParcelableExtra("pendingTournamentUri");
                        // Broadcasts for other tournaments are ignored; if the accepted extra is
                        // missing it defaults to true and the screen stays open.
                        if (mPendingTournamentUri.equals(uri)) {
                            boolean accepted = intent.getBooleanExtra("accepted", true);
                            if (!accepted) {
                                getActivity().finish();
                            }
                        }
                    }
                });
        getActivity().registerReceiver(mDispatcher, mDispatcher.getFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDispatcher != null) {
            getActivity().unregisterReceiver(mDispatcher);
            mDispatcher = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INVITE_PLAYER:
                onInviteResult(resultCode, data);
                break;
            default:
        }
    }

    /**
     * Canceled results or data from which no PlayerRef can be built do nothing. The invite task is
     * built and submitted in a later handler message, after onActivityResult has returned.
     */
    private void onInviteResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final PlayerRef ref = PlayerRef.createFrom(data);
            if (ref != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TournamentInviteTask task = new TournamentInviteTask(getActivity(), mPendingTournamentUri,
                                Arrays.asList(ref));
                        ((WordsmithApplication)getActivity().getApplication()).getExecutorService().submit(task);
                    }
                });
            }
        }
    }

    /**
     * Does nothing until the loader has supplied data with this user's invite id; the outcome
     * comes back through the reply broadcast registered in onStart.
     */
    public void replyToInvite(boolean accepted) {
        if (mData != null && mData.myInviteId != null) {
            TournamentInviteReplyTask task = new TournamentInviteReplyTask(getActivity(), mPendingTournamentUri,
                    mData.myInviteId, accepted);
            ((WordsmithApplication)getActivity().getApplication()).getExecutorService().submit(task);
        }
    }

    /**
     * Order matters: the adapter and mData are updated first so updateUI, checkForProfiles and the
     * menu refresh all see the new data. A cursor with no first row yields a null model, which
     * makes onLoadFinished finish the activity.
     */
    protected void setPendingTournamentData(TournamentInviteListData data) {
        mAdapter.swapData(data);
        mData = data;
        if (data != null) {
            mTournamentModel = new PendingTournamentModel(data.tournamentCursor);
            if (!mTournamentModel.moveToFirst()) {
                mTournamentModel = null;
            }
        } else {
            mTournamentModel = null;
        }
        updateUI();
        checkForProfiles();
        // Forces onPrepareOptionsMenu to run again so the invite item reflects the new data.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void checkForProfiles() {
        if (mData != null && !mCheckedProfiles) {
            // Copies the player map's keys into a new set that is handed to the service helper.
            HashSet<String> refs = new HashSet<>(mData.playerMap.keySet());
            WordsmithServiceHelper.syncPlayerProfiles(getActivity(), refs, true, false, null);
            mCheckedProfiles = true;
        }
    }

    public void checkForChanges() {
        if (mPendingTournamentUri != null) {
            // The URI's last path segment is used as the tournament key; only this one tournament
            // is requested.
            String key = mPendingTournamentUri.getLastPathSegment();
            WordsmithServiceHelper.syncPendingTournaments(getActivity(),
                    Arrays.asList(key),
                    false, false, false, null);
        }
    }

    private void updateUI() {
        // The accept/decline panel shows only once the tournament is loaded and the user has not
        // yet replied; the cost is the model's coin value.
        if (mTournamentModel != null && mData != null && !mData.replied) {
            mInviteReplyPanel.setVisibility(View.VISIBLE);
            int coin = mTournamentModel.getCost();
            mInviteReplyCoinView.setText(Integer.toString(coin));
        } else {
            mInviteReplyPanel.setVisibility(View.GONE);
        }

        if (mTournamentModel != null) {
            boolean entitlementsHaveSynced = getActivity()
                    .getSharedPreferences("com.bralerix.games.wordsmith_preferences", Context.MODE_PRIVATE)
                    .getBoolean("entitlements_have_synced", false);
            // The cost panel shows only when free play is off and the entitlements_have_synced
            // preference is true; it defaults to false, so the panel stays hidden until that flag
            // is written.
            mInviteCostPanel.setVisibility(!mFreePlayEnabled && entitlementsHaveSynced ? View.VISIBLE : View.GONE);
            mTurnTimeLimitView.setText(WordsUtils.getTurnTimeLimitLabel(getActivity().getResources(), mTournamentModel.getTurnTimeLimit()));

            // pick the icon for the player count, falling back to the first one
            int players = mTournamentModel.getNumberOfPlayers();
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            // Arrays.binarySearch returns a negative value for counts not in NUM_PLAYERS, and
            // Math.max clamps it to 0. For example, 8 players gives index 1 and the 8-player icon,
            // while 6 players gives -3, clamped to 0, the 4-player icon.
            int index = Arrays.binarySearch(NUM_PLAYERS, players);
            index = Math.max(0, index);
            activity.getSupportActionBar().setIcon(LARGE_ICON[index]);
        } else {
            // Without a model, the panel is hidden and the turn time limit label is cleared; the
            // action bar icon is left as it was.
            mInviteReplyPanel.setVisibility(View.GONE);
            mTurnTimeLimitView.setText(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pending_tournament_detail, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.invite);
        if (item != null) {
            boolean visible = false;
            if (mData != null && mTournamentModel != null) {
                int members = mTournamentModel.getNumberOfPlayers();
                // Inviting is offered only after the user has replied and while invites are fewer
                // than seats. An 8-player tournament with 5 invites shows the item; with 8 it is
                // hidden.
                visible = mData.replied && mData.invitesCursor.getCount() < members;
            }
            item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Guards against menu callbacks arriving while the fragment is detached, when invite()
        // could not build its intent.
        if (getActivity() == null) {
            return false;
        }
        if (item.getItemId() == R.id.invite) {
            invite();
        }
        // The invite item still falls through to the superclass, whose default result is false.
        return super.onOptionsItemSelected(item);
    }
}
