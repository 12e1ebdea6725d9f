/*
 * Sets up a new tournament: the user picks a player count, a turn time limit from those allowed in
 * shared preferences, and invites players, then a background task is submitted to create the
 * tournament. Invited players live in mPlayers and are mirrored in the child views of
 * mPlayerListView at the same indexes, which truncateList, deletePlayer(int) and refreshUI rely
 * on. Players arrive from a picker activity through onActivityResult. The outcome comes back as
 * broadcasts listened for between onStart and onStop: success closes the activity, and server
 * error 36 opens the store. Player icons load off the main thread through ImageLoader and a shared
 * BitmapCache.
 */
package com.bralerix.games.wordsmith.tournament.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bralerix.android.util.BitmapCache;
import com.bralerix.android.util.BroadcastDispatcher;
import com.bralerix.android.util.HttpUtils;
import com.bralerix.android.util.Log;
import com.bralerix.android.view.CheckableImageView;
import com.bralerix.games.wordsmith.PlayerPickerActivity;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.WordsmithImages;
import com.bralerix.games.wordsmith.activity.StoreActivity;
import com.bralerix.games.wordsmith.client.WordsException;
import com.bralerix.games.wordsmith.model.PlayerRef;
import com.bralerix.games.wordsmith.tournament.R;
import com.bralerix.games.wordsmith.tournament.tasks.NewTournamentTask;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewTournamentFragment extends Fragment {

    /**
     * Both arrays are indexed by the position of each child in mNumberOfPlayersGroup, so that
     * group must have no more than four children.
     */
    private static final int[] NUM_PLAYERS_VALUES = {4, 8, 16, 32};
    private static final String[] COST_KEYS = {"tournament_cost_4p",
            "tournament_cost_8p", "tournament_cost_16p", "tournament_cost_32p"};
    private static final String TAG = "NewTournament";
    private Spinner mTurnTimeLimitView;
    /**
     * Turn limits from resources that are also in mTurnTimeLimits, kept in resource order, so
     * spinner position i maps to entry i here.
     */
    private List<Integer> mTurnTimeLimitValuesList;
    private ViewGroup mPlayerListView;
    private View mPlayerEmptyView;
    private ViewGroup mNumberOfPlayersGroup;
    private boolean mFreePlayEnabled;
    private Set<Integer> mTurnTimeLimits;
    private LayoutInflater mLayoutInflater;
    private BitmapCache mBitmapCache;
    private ArrayList<PlayerRef> mPlayers;
    private View mAddPlayerButton;
    /**
     * FUNDING_RESULT is passed to the host activity's startActivityForResult, so its result goes
     * to the activity; onActivityResult here acts only on ADD_PLAYER.
     */
    private static final int ADD_PLAYER = 1;
    private static final int FUNDING_RESULT = 2;
    private BroadcastDispatcher mDispatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_tournament, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBitmapCache = new BitmapCache();
        mFreePlayEnabled = WordsUtils.isTournamentFreePlayEnabled(getActivity());
        mLayoutInflater = getActivity().getLayoutInflater();
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "com.bralerix.games.wordsmith_preferences", Context.MODE_PRIVATE);
        mPlayerListView = getView().findViewById(R.id.players);
        mPlayers = new ArrayList<PlayerRef>();

        mPlayerEmptyView = getView().findViewById(R.id.player_empty);
        mPlayerEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlayer();
            }
        });

        mAddPlayerButton = getView().findViewById(R.id.add_button);
        mAddPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlayer();
            }
        });

        mNumberOfPlayersGroup = getView().findViewById(R.id.number_of_players_layout);
        SelectOnClick selectOnClick = new SelectOnClick();
        // Child i gets count NUM_PLAYERS_VALUES[i] as its tag and cost COST_KEYS[i]; the first
        // tile starts checked, a missing cost shows -1, and costs are hidden in free play.
        for (int i=0; i<mNumberOfPlayersGroup.getChildCount(); i++) {
            View container = mNumberOfPlayersGroup.getChildAt(i);
            CheckableImageView view =
                    container.findViewById(R.id.number_of_players);
            view.setOnClickListener(selectOnClick);
            view.setTag(NUM_PLAYERS_VALUES[i]);
            if (i == 0) {
                view.setChecked(true);
            }

            int cost = prefs.getInt(COST_KEYS[i], -1);
            TextView costView = container.findViewById(R.id.cost);
            costView.setText(Integer.toString(cost));
            costView.setVisibility(mFreePlayEnabled ? View.GONE : View.VISIBLE);
        }

        mTurnTimeLimits = new HashSet<Integer>();
        // With no stored setting only limit 0 is allowed; bad entries are skipped with a warning,
        // so "0,abc,60" gives {0, 60}.
        for (String limit: prefs.getString("turn_time_limits", "0").split(",")) {
            try {
                mTurnTimeLimits.add(Integer.parseInt(limit));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Cannot parse turn time limit setting.", e);
            }
        }

        int[] turnTimeLimits = getResources().getIntArray(R.array.turn_time_limit_values);
        String[] turnTimeLabels = getResources().getStringArray(R.array.turn_time_limit_labels);
        mTurnTimeLimitValuesList = new ArrayList<Integer>(turnTimeLimits.length);
        List<String> labelList = new ArrayList<String>(turnTimeLabels.length);
        // Example: values {0, 60, 120} with allowed {0, 120} give the list [0, 120] and two
        // labels, so spinner position 1 means 120.
        for (int i=0; i<turnTimeLimits.length; i++) {
            if (mTurnTimeLimits.contains(turnTimeLimits[i])) {
                mTurnTimeLimitValuesList.add(turnTimeLimits[i]);
                labelList.add(turnTimeLabels[i]);
            }
        }
        mTurnTimeLimitView = getView().findViewById(R.id.turn_time_limit);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, labelList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTurnTimeLimitView.setAdapter(adapter);
        // Falls back to default_turn_time_limit, then 0; if that value was filtered out, the
        // spinner keeps its initial selection.
        int lastTurnTime = prefs.getInt("lastTurnTimeLimit",
                prefs.getInt("default_turn_time_limit", 0));
        int limitIndex = mTurnTimeLimitValuesList.indexOf(lastTurnTime);
        if (limitIndex != -1) {
            mTurnTimeLimitView.setSelection(limitIndex);
        }

        getView().findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTournament();
            }
        });

        getView().findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Runs last because restoring touches the spinner, the count tiles and the player list,
        // which must all be set up first.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADD_PLAYER:
                if (resultCode == Activity.RESULT_OK) {
                    PlayerRef ref = createPlayerRef(data);
                    // Trims to the current count first, so the new player lands at the end of a
                    // list no longer than count minus one.
                    truncateList();
                    addPlayer(ref);
                    refreshUI();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mDispatcher = new BroadcastDispatcher();
        // Receivers exist only while started, so a result broadcast sent while the fragment is
        // stopped is not seen here.
        mDispatcher.registerReceiver("com.bralerix.games.wordsmith.NEW_TOURNAMENT_SUCCESS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getActivity().finish();
            }
        });
        mDispatcher.registerReceiver("com.bralerix.games.wordsmith.NEW_TOURNAMENT_ERROR", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNewGameError(intent);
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

    /**
     * A missing extra casts to null and fails instanceof; only server error code 36 reacts, by
     * opening the store, and other errors are ignored here.
     */
    protected void onNewGameError(Intent intent) {
        Exception exception = (Exception) intent.getSerializableExtra("exception");
        boolean needsFunds = (exception instanceof WordsException &&
                ((WordsException) exception).getServerErrorCode() == 36);
        if (needsFunds) {
            openStore();
        }
    }

    private void openStore() {
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        getActivity().startActivityForResult(intent, FUNDING_RESULT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Trimming before saving means the bundle never holds more players than the chosen count
        // allows.
        truncateList();
        outState.putInt("turnTimeLimitIndex", mTurnTimeLimitView.getSelectedItemPosition());
        outState.putInt("numberOfPlayers", getNumberOfPlayers());
        outState.putParcelableArrayList("players", mPlayers);
    }

    /**
     * The count is restored before players are added, so the final refreshUI hides rows using the
     * restored count; a missing count reads 0, matches no tile, and getNumberOfPlayers then falls
     * back to 4.
     */
    private void onRestoreInstanceState(Bundle savedInstanceState) {
        int turnTimeLimitIndex = savedInstanceState.getInt("turnTimeLimitIndex", 0);
        mTurnTimeLimitView.setSelection(turnTimeLimitIndex);
        setNumberOfPlayers(savedInstanceState.getInt("numberOfPlayers"));
        List<PlayerRef> list = savedInstanceState.getParcelableArrayList("players");
        if (list != null) {
            for (PlayerRef ref: list) {
                addPlayer(ref);
            }
        }
        refreshUI();
    }

    /**
     * If no turn limit is allowed the spinner position is -1 and nothing is submitted, with no
     * message shown.
     */
    protected void newTournament() {
        int turnTimeLimitIndex = mTurnTimeLimitView.getSelectedItemPosition();
        Integer turnTimeLimit = null;
        if (turnTimeLimitIndex >=0 && turnTimeLimitIndex < mTurnTimeLimitValuesList.size()) {
            turnTimeLimit = mTurnTimeLimitValuesList.get(turnTimeLimitIndex);
        }

        int numberOfPlayers = getNumberOfPlayers();

        // Players beyond count minus one may still be in mPlayers because changing the count only
        // hides rows; for example 5 invited with count 4 sends the first 3.
        if (turnTimeLimit != null) {
            int max = numberOfPlayers - 1;
            List<PlayerRef> players = new ArrayList<PlayerRef>(mPlayers.size());
            if (mPlayers.size() > max) {
                players.addAll(mPlayers.subList(0, max));
            } else {
                players.addAll(mPlayers);
            }
            NewTournamentTask task = new NewTournamentTask(getActivity(), players, numberOfPlayers, turnTimeLimit);
            WordsmithApplication app = (WordsmithApplication) getActivity().getApplication();
            app.getExecutorService().submit(task);
        }
    }

    /**
     * Returns the tag of the first checked tile, or 4 when none is checked.
     */
    private int getNumberOfPlayers() {
        for (int i=0; i<mNumberOfPlayersGroup.getChildCount(); i++) {
            CheckableImageView view =
                    mNumberOfPlayersGroup.getChildAt(i).findViewById(R.id.number_of_players);
            if (view.isChecked()) {
                return (Integer) view.getTag();
            }
        }
        return NUM_PLAYERS_VALUES[0];
    }

    private void setNumberOfPlayers(int selected) {
        for (int i=0; i<mNumberOfPlayersGroup.getChildCount(); i++) {
            CheckableImageView view =
                    mNumberOfPlayersGroup.getChildAt(
                            i).findViewById(R.id.number_of_players);
            // The Integer tag is compared with the boxed int, so only the tile whose value equals
            // selected stays checked.
            if (!view.getTag().equals(selected)) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }
            view.invalidate();
        }
    }

    private PlayerRef createPlayerRef(Intent data) {
        String displayName = data.getStringExtra("displayName");
        String type = data.getStringExtra("type");
        String value = data.getStringExtra("value");
        String pictureUrl = data.getStringExtra("pictureUrl");
        // Enum valueOf throws if type is null or names no RefType constant.
        PlayerRef ref = new PlayerRef(displayName, value, PlayerRef.RefType.valueOf(type));
        ref.setImageUrl(pictureUrl);
        return ref;
    }

    /**
     * Deletes from the end down to index max so the remaining indexes stay valid; count 4 with 5
     * players removes indexes 4 and 3, leaving 3.
     */
    private void truncateList() {
        int max = getNumberOfPlayers() - 1;
        if (mPlayers.size() > max) {
            for (int i=mPlayers.size()-1; i>=max; i--) {
                deletePlayer(i);
            }
        }
    }

    protected void addPlayer() {
        Intent intent = new Intent(getActivity(), PlayerPickerActivity.class);
        intent.setPackage(getActivity().getPackageName());
        startActivityForResult(intent, ADD_PLAYER);
    }

    private void addPlayer(final PlayerRef pr) {
        // Duplicates are found through PlayerRef equality, and a duplicate only shows a toast.
        if (mPlayers.contains(pr)) {
            Toast.makeText(getActivity(), WordsUtils.getText(
                    getActivity().getResources(), R.string.player_already_invited,
                    pr.getDisplayName()), Toast.LENGTH_SHORT).show();
        } else {
            mPlayers.add(pr);
            // Added at the end of both mPlayers and the view group so their indexes keep matching.
            final View playerTagView = mLayoutInflater.inflate(
                    R.layout.player_tag, mPlayerListView, false);
            bindPlayerTag(pr, playerTagView);
            mPlayerListView.addView(playerTagView);
        }
    }

    private void bindPlayerTag(final PlayerRef pr, final View playerTagView) {
        ((TextView) playerTagView.findViewById(R.id.player_name)).setText(pr.getDisplayName());
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims hidden extras before removing the tapped player, so the rows left are all
                // within the count.
                truncateList();
                deletePlayer(pr, playerTagView);
                refreshUI();
            }
        };
        playerTagView.findViewById(R.id.delete_button).setOnClickListener(ocl);
        playerTagView.setOnClickListener(ocl);
        // A player without an image URL keeps the layout's default icon.
        if (pr.getImageUrl() != null) {
            new ImageLoader(
                    getActivity(),
                    playerTagView.findViewById(R.id.icon),
                    pr.getImageUrl()).execute();
        }
    }

    /**
     * Assumes the child view at index belongs to the player at the same index in mPlayers.
     */
    protected void deletePlayer(int index) {
        mPlayers.remove(index);
        mPlayerListView.removeView(mPlayerListView.getChildAt(index));
    }

    /**
     * Removes by object and view, so it does not depend on the two lists being aligned.
     */
    protected void deletePlayer(PlayerRef pr, View playerTagView) {
        mPlayers.remove(pr);
        mPlayerListView.removeView(playerTagView);
    }

    /**
     * size is the number of invites allowed; rows at or past it are hidden, not removed, so
     * choosing a larger count shows them again.
     */
    private void refreshUI() {
        int size = getNumberOfPlayers() - 1;
        for (int i=0; i<mPlayers.size(); i++) {
            if (i < size) {
                mPlayerListView.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                mPlayerListView.getChildAt(i).setVisibility(View.GONE);
            }
        }
        mPlayerEmptyView.setVisibility(mPlayers.isEmpty() ? View.VISIBLE : View.GONE);

        // INVISIBLE keeps the button's space; for example count 4 with 3 players hides it.
        mAddPlayerButton.setVisibility(mPlayers.size() >= size ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Only the count changes here; extra players are hidden by refreshUI and dropped later by
     * truncateList or newTournament.
     */
    private class SelectOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag();
            if (tag != null) {
                setNumberOfPlayers(tag);
            }
            refreshUI();
        }
    }

    /**
     * Uses the fragment's mBitmapCache, so bitmaps decoded for one row are reused by later loads
     * of the same file.
     */
    private class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
        private ImageView mImageView;
        private String mUrl;
        private Context mContext;

        public ImageLoader(Context context, ImageView view, String url) {
            mImageView = view;
            mUrl = url;
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            // Prefers the app's image cache file with the "m" suffix; otherwise uses a file in the
            // cache directory named by the URL hash.
            if (WordsmithImages.hasCacheImages(mContext, mUrl)) {
                bitmap = mBitmapCache.getBitmap(
                        WordsmithImages.getCacheImageFile(mContext, mUrl, "m"));
            } else {
                File cacheDir = mContext.getCacheDir();
                File imageFile = new File(cacheDir, WordsmithImages.hash(mUrl) + ".png");
                bitmap = mBitmapCache.getBitmap(imageFile);
                // On a miss the image is downloaded, decoded, cut to a 64dp square with 8dp
                // rounded corners, and saved over the same file; density 2 gives 128 by 128 pixels
                // with 16 pixel corners.
                if (bitmap == null) {
                    try {
                        URL url = new URL(mUrl);
                        HttpUtils.saveUrlToFile(url, imageFile);
                        float density = mContext.getResources().getDisplayMetrics().density;
                        bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                        int wh = (int) (64 * density);
                        bitmap = WordsmithImages.saveRoundedCornerBitmap(
                                bitmap, wh, wh, 8 * density, imageFile);
                        mBitmapCache.putBitmap(imageFile, bitmap);
                    } catch (IOException e) {

                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so the view can be updated directly.
            mImageView.setImageBitmap(bitmap);
        }
    }
}
