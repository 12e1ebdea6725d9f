package com.bralerix.games.wordsmith.client;

import android.content.ContentValues;

import com.bralerix.android.util.HttpUtils;
import com.bralerix.games.wordsmith.client.model.PlayerInfo;
import com.bralerix.games.wordsmith.client.msg.GetFacebookPlayersResponse;
import com.bralerix.games.wordsmith.model.PlayerRef;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The game server's calls: each POSTs a JSON object to serverUrl/<call> for the player and returns
 * the server's JSON answer. Rows come as JSON objects keyed by WordsStore's column names, in arrays
 * named after the provider's tables. A server error throws WordsException, a transport error
 * IOException.
 */
public class WordsClient {

	private final String mServerUrl;
	private final String mPlayerId;

	public WordsClient(String serverUrl, String playerId) {
		mServerUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
		mPlayerId = playerId;
	}

	/**
	 * The row's values: numbers as they are, booleans as 0/1, JSON null as null.
	 */
	public static ContentValues toValues(JSONObject row) {
		ContentValues values = new ContentValues();
		for (Iterator<String> keys = row.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = row.opt(key);
			if (value == JSONObject.NULL) {
				values.putNull(key);
			} else if (value instanceof Integer || value instanceof Long) {
				values.put(key, ((Number) value).longValue());
			} else if (value instanceof Number) {
				values.put(key, ((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				values.put(key, (Boolean) value ? 1 : 0);
			} else {
				values.put(key, value.toString());
			}
		}
		return values;
	}

	/**
	 * The device's player id ("player_id") and the server's settings ("settings").
	 */
	public JSONObject register(String deviceId) throws WordsException, IOException {
		return call("register", "device_id", deviceId);
	}

	/**
	 * The player's games (those of the player's tournaments included), or the named ones.
	 */
	public JSONObject getGames(List<String> gameIds) throws WordsException, IOException {
		return call("games", "ids", gameIds);
	}

	/**
	 * The player's tournaments, or the named ones, with their rounds, matches and chat messages.
	 */
	public JSONObject getTournaments(List<String> tournamentIds) throws WordsException, IOException {
		return call("tournaments", "ids", tournamentIds);
	}

	/**
	 * The pending tournaments the player is invited to and has not denied, or the named ones, with
	 * their invites.
	 */
	public JSONObject getPendingTournaments(List<String> pendingTournamentIds) throws WordsException, IOException {
		return call("pendingTournaments", "ids", pendingTournamentIds);
	}

	public JSONObject getPlayers(Collection<String> playerIds) throws WordsException, IOException {
		return call("players", "ids", playerIds);
	}

	public JSONObject getEntitlements() throws WordsException, IOException {
		return call("entitlements");
	}

	/**
	 * The new pending tournament and its invites (the creator's accepted). Error 36 when the
	 * player's coins are short of the tournament's cost.
	 */
	public JSONObject createTournament(List<PlayerRef> players, int numberOfPlayers, int turnTimeLimit)
			throws WordsException, IOException {
		return call("createTournament", "players", toJSON(players), "number_of_players", numberOfPlayers,
				"turn_time_limit", turnTimeLimit);
	}

	/**
	 * The new invites.
	 */
	public JSONObject invitePlayers(String pendingTournamentId, List<PlayerRef> players)
			throws WordsException, IOException {
		return call("invite", "pending_tournament_id", pendingTournamentId, "players", toJSON(players));
	}

	/**
	 * The replied invite. Accepting pays the tournament's cost (error 36 when short).
	 */
	public JSONObject replyToInvite(String inviteId, boolean accepted) throws WordsException, IOException {
		return call("replyInvite", "invite_id", inviteId, "accepted", accepted);
	}

	public void deleteTournament(String tournamentId) throws WordsException, IOException {
		call("deleteTournament", "tournament_id", tournamentId);
	}

	/**
	 * The sent message.
	 */
	public JSONObject sendChatMessage(String tournamentId, String gameId, String text)
			throws WordsException, IOException {
		return call("sendChatMessage", "tournament_id", tournamentId, "game_id", gameId, "message_text", text);
	}

	/**
	 * Stores the device's push registration of the type; a null registration removes it.
	 */
	public void pushRegister(String type, String registration, String deviceId) throws WordsException, IOException {
		call("pushRegister", "type", type, "registration", registration, "device_id", deviceId);
	}

	public GetFacebookPlayersResponse getFacebookPlayers(String playerId, List<String> facebookIds)
			throws WordsException, IOException {
		JSONObject answer = call("facebookPlayers", "player_id", playerId, "facebook_ids", facebookIds);
		try {
			List<PlayerInfo> players = new ArrayList<PlayerInfo>();
			JSONArray array = answer.getJSONArray("players");
			for (int i = 0; i < array.length(); i++) {
				JSONObject player = array.getJSONObject(i);
				players.add(new PlayerInfo(player.getString("player_id"), player.optString("player_name"),
						player.getString("facebook_id")));
			}
			Set<String> rewarded = new HashSet<String>();
			array = answer.getJSONArray("referral_rewarded_facebook_ids");
			for (int i = 0; i < array.length(); i++) {
				rewarded.add(array.getString(i));
			}
			return new GetFacebookPlayersResponse(players, rewarded);
		} catch (JSONException e) {
			throw new IOException("Bad answer from the server.", e);
		}
	}

	public void linkFacebook(String facebookId, String accessToken) throws WordsException, IOException {
		call("linkFacebook", "facebook_id", facebookId, "access_token", accessToken);
	}

	public void log(String tag, String message) throws WordsException, IOException {
		call("log", "tag", tag, "message", message);
	}

	private static JSONArray toJSON(List<PlayerRef> players) {
		JSONArray array = new JSONArray();
		for (PlayerRef ref : players) {
			JSONObject object = new JSONObject();
			try {
				object.put("type", ref.getType().name());
				object.put("value", ref.getValue());
				object.put("display_name", ref.getDisplayName());
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			array.put(object);
		}
		return array;
	}

	/**
	 * Posts the keys and values (null values left out) and returns the answer.
	 */
	private JSONObject call(String name, Object... keysAndValues) throws WordsException, IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mServerUrl + "/" + name).openConnection();
		try {
			JSONObject request = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				if (keysAndValues[i + 1] != null) {
					request.put((String) keysAndValues[i], JSONObject.wrap(keysAndValues[i + 1]));
				}
			}
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			if (mPlayerId != null) {
				connection.setRequestProperty("X-Player-Id", mPlayerId);
			}
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("The server answered " + status + ".");
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject answer = HttpUtils.parseJSON(body.toString("UTF-8"));
			if (answer.has("error_code")) {
				throw new WordsException(answer.getInt("error_code"), answer.optString("message"));
			}
			return answer;
		} catch (JSONException e) {
			throw new IOException("Bad answer from the server.", e);
		} finally {
			connection.disconnect();
		}
	}
}
