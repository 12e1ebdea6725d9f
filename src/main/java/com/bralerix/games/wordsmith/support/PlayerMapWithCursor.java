package com.bralerix.games.wordsmith.support;

import android.database.Cursor;

import java.util.List;
import java.util.Map;

/**
 * A player map with the open cursor it was read from, so a loader can watch and close it.
 */
public class PlayerMapWithCursor {

	public Map<String, PlayerData> playerMap;

	public Cursor playersCursor;

	/**
	 * The requested ids with no stored player.
	 */
	public List<String> unknownPlayerIds;
}
