package com.bralerix.games.wordsmith;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;

import com.bralerix.android.media.SoundEffectPlayer;
import com.bralerix.games.wordsmith.client.WordsClient;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.support.PlayerMapWithCursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers shared by the screens, tasks and services.
 */
public class WordsUtils {

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(WordsConstants.PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The string resource formatted with the arguments.
	 */
	public static CharSequence getText(Resources resources, int resId, Object... args) {
		return String.format(resources.getString(resId), args);
	}

	/**
	 * Entry index of the string array resource, formatted with the arguments.
	 */
	public static CharSequence getTextMulti(Resources resources, int arrayId, int index, Object... args) {
		return String.format(resources.getStringArray(arrayId)[index], args);
	}

	/**
	 * The label that turn_time_limit_labels gives the limit, or null for a limit not offered.
	 */
	public static CharSequence getTurnTimeLimitLabel(Resources resources, int turnTimeLimit) {
		int[] values = resources.getIntArray(R.array.turn_time_limit_values);
		String[] labels = resources.getStringArray(R.array.turn_time_limit_labels);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == turnTimeLimit) {
				return labels[i];
			}
		}
		return null;
	}

	public static String trimToNull(String value) {
		if (value == null) {
			return null;
		}
		value = value.trim();
		return value.length() == 0 ? null : value;
	}

	public static boolean isTournamentFreePlayEnabled(Context context) {
		return getPreferences(context).getBoolean("tournament_free_play", false);
	}

	public static Map<String, PlayerData> getPlayerDataMap(ContentResolver resolver, Collection<String> playerIds) {
		PlayerMapWithCursor result = loadPlayerDataMapWithCursor(resolver, playerIds, false);
		result.playersCursor.close();
		return result.playerMap;
	}

	/**
	 * A selection that matches the column against count parameters: "column IN (?,?)".
	 */
	public static String selectIn(String column, int count) {
		StringBuilder selection = new StringBuilder(column + " IN (");
		for (int i = 0; i < count; i++) {
			selection.append(i == 0 ? "?" : ",?");
		}
		return selection.append(")").toString();
	}

	/**
	 * Reads the players with the given ids. With includeUnknown, an id with no stored row maps to
	 * a PlayerData holding only the id, so its profile can still be asked for. The ids with no
	 * stored row are listed either way. The cursor is left open for the caller.
	 */
	public static PlayerMapWithCursor loadPlayerDataMapWithCursor(ContentResolver resolver,
			Collection<String> playerIds, boolean includeUnknown) {
		PlayerMapWithCursor result = new PlayerMapWithCursor();
		result.playerMap = new HashMap<String, PlayerData>();
		result.playersCursor = resolver.query(WordsStore.Players.CONTENT_URI, null,
				selectIn(WordsStore.Players.PLAYER_ID, playerIds.size()),
				playerIds.toArray(new String[0]), null);
		if (result.playersCursor.moveToFirst()) {
			do {
				PlayerData player = new PlayerData(result.playersCursor);
				result.playerMap.put(player.getPlayerId(), player);
			} while (result.playersCursor.moveToNext());
		}
		result.unknownPlayerIds = new ArrayList<String>();
		for (String playerId : playerIds) {
			if (playerId != null && !result.playerMap.containsKey(playerId)) {
				result.unknownPlayerIds.add(playerId);
				if (includeUnknown) {
					result.playerMap.put(playerId, new PlayerData(playerId));
				}
			}
		}
		return result;
	}

	/**
	 * Stores the player's name, adding the player row if there is none.
	 */
	public static void updatePlayerName(ContentResolver resolver, String playerId, String playerName) {
		ContentValues values = new ContentValues();
		values.put(WordsStore.Players.PLAYER_NAME, playerName);
		if (resolver.update(WordsStore.Players.CONTENT_URI, values, WordsStore.Players.PLAYER_ID + "=?",
				new String[] { playerId }) == 0) {
			values.put(WordsStore.Players.PLAYER_ID, playerId);
			resolver.insert(WordsStore.Players.CONTENT_URI, values);
		}
	}

	/**
	 * An id made once for this installation and kept in the preferences.
	 */
	public static synchronized String getDeviceId(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String deviceId = prefs.getString("device_id", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", deviceId).commit();
		}
		return deviceId;
	}

	/**
	 * The server client for this player, at the "server_url" setting (R.string.server_url by default).
	 */
	public static WordsClient getClient(Context context) {
		String serverUrl = getPreferences(context).getString("server_url", context.getString(R.string.server_url));
		return new WordsClient(serverUrl, ((WordsmithApplication) context.getApplicationContext()).getPlayerId());
	}

	public static SoundEffectPlayer createSoundEffectPlayer(Context context, int maxStreams, int streamType,
			int srcQuality) {
		return new SoundEffectPlayer(context, maxStreams, streamType, srcQuality);
	}
}
