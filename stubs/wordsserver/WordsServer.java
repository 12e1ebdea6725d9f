// Stand-in for the game's server: a small HTTP/JSON server whose state lives in memory, seeded from seed.json.
package wordsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Answers POST /<call> with a JSON body and the caller's player id in the X-Player-Id header. Rows
 * are JSON objects keyed by WordsStore's column names, kept in arrays named after the provider's
 * tables. It stores what is created and changed; it does not play games or advance brackets.
 */
public class WordsServer {

	static final int BAD_REQUEST = 1;
	static final int UNKNOWN_PLAYER = 2;
	static final int NOT_FOUND = 3;
	static final int NOT_ENOUGH_COINS = 36;

	private final HttpServer mHttpServer;
	private final JSONObject mState;
	private int mNextId = 1000;

	public static void main(String[] args) throws IOException {
		WordsServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Words server stand-in at " + server.getUrl());
	}

	/**
	 * Starts a server on the port (0 for a free one) with the state read from the seed file.
	 */
	public static WordsServer start(int port, File seed) throws IOException {
		try {
			return new WordsServer(port, new JSONObject(new String(Files.readAllBytes(seed.toPath()),
					StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("Bad seed file " + seed, e);
		}
	}

	private WordsServer(int port, JSONObject state) throws IOException, JSONException {
		mState = state;
		// the seed's dates move by the time passed since its seed_date
		long shift = System.currentTimeMillis() - state.getLong("seed_date");
		for (Iterator<String> tables = state.keys(); tables.hasNext();) {
			JSONArray rows = state.optJSONArray(tables.next());
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				for (Iterator<String> columns = row.keys(); columns.hasNext();) {
					String column = columns.next();
					if (column.endsWith("_date") && row.opt(column) instanceof Number) {
						row.put(column, row.getLong(column) + shift);
					}
				}
			}
		}
		mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttpServer.createContext("/", this::handle);
		mHttpServer.start();
	}

	public String getUrl() {
		return "http://localhost:" + mHttpServer.getAddress().getPort();
	}

	/**
	 * A copy of the whole state.
	 */
	public synchronized JSONObject getState() {
		try {
			return new JSONObject(mState.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		mHttpServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		int status = 200;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = answer(exchange.getRequestURI().getPath().substring(1),
					exchange.getRequestHeaders().getFirst("X-Player-Id"),
					body.isEmpty() ? new JSONObject() : new JSONObject(body));
		} catch (ServerError e) {
			status = 400;
			answer = error(e.mCode, e.getMessage());
		} catch (JSONException e) {
			status = 400;
			answer = error(BAD_REQUEST, e.getMessage());
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONObject error(int code, String message) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("error_code", code);
			answer.put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	private synchronized JSONObject answer(String call, String playerId, JSONObject request)
			throws JSONException, ServerError {
		JSONObject answer = new JSONObject();
		if (call.equals("register")) {
			return register(request.getString("device_id"));
		}
		if (playerId == null || find("players", "player_id", playerId) == null) {
			throw new ServerError(UNKNOWN_PLAYER, "Unknown player " + playerId);
		}
		Set<String> ids = request.has("ids") ? strings(request.getJSONArray("ids")) : null;
		long now = System.currentTimeMillis();
		switch (call) {
		case "games": {
			Set<String> tournaments = playerTournaments(playerId);
			List<JSONObject> games = new ArrayList<JSONObject>();
			for (JSONObject game : rows("games")) {
				if ((hasPlayer(game, playerId) || tournaments.contains(game.optString("tournament_id")))
						&& (ids == null || ids.contains(game.getString("game_id")))) {
					games.add(game);
				}
			}
			answer.put("games", new JSONArray(games));
			break;
		}
		case "tournaments": {
			Set<String> tournaments = playerTournaments(playerId);
			if (ids != null) {
				tournaments.retainAll(ids);
			}
			for (String table : new String[] { "tournaments", "tournamentRounds", "tournamentMatches", "chatMessages" }) {
				answer.put(table, new JSONArray(select(table, "tournament_id", tournaments)));
			}
			break;
		}
		case "pendingTournaments": {
			Set<String> pending = new HashSet<String>();
			for (JSONObject invite : rows("tournamentInvites")) {
				if (invite.getString("player_id").equals(playerId)
						&& !(invite.optInt("replied") == 1 && invite.optInt("accepted") == 0)) {
					pending.add(invite.getString("pending_tournament_id"));
				}
			}
			if (ids != null) {
				pending.retainAll(ids);
			}
			answer.put("pendingTournaments", new JSONArray(select("pendingTournaments", "pending_tournament_id", pending)));
			answer.put("tournamentInvites", new JSONArray(select("tournamentInvites", "pending_tournament_id", pending)));
			break;
		}
		case "players":
			answer.put("players", new JSONArray(select("players", "player_id", ids)));
			break;
		case "entitlements": {
			JSONObject currency = new JSONObject();
			currency.put("name", "currency");
			currency.put("value", coins(playerId));
			answer.put("entitlements", new JSONArray().put(currency));
			break;
		}
		case "createTournament": {
			int numberOfPlayers = request.getInt("number_of_players");
			int cost = mState.getJSONObject("settings").optInt("tournament_cost_" + numberOfPlayers + "p", -1);
			if (cost < 0) {
				throw new ServerError(BAD_REQUEST, "No tournament for " + numberOfPlayers + " players");
			}
			pay(playerId, cost);
			JSONObject pending = new JSONObject();
			pending.put("pending_tournament_id", newId("pt"));
			pending.put("tournament_type", 0);
			pending.put("number_of_players", numberOfPlayers);
			pending.put("cost", cost);
			pending.put("turn_time_limit", request.getInt("turn_time_limit"));
			pending.put("create_date", now);
			mState.getJSONArray("pendingTournaments").put(pending);
			JSONArray invites = new JSONArray();
			JSONObject own = invite(pending, playerId, playerId, now);
			own.put("replied", 1);
			own.put("accepted", 1);
			own.put("reply_date", now);
			invites.put(own);
			for (String invitee : resolve(request.getJSONArray("players"))) {
				invites.put(invite(pending, invitee, playerId, now));
			}
			answer.put("pendingTournaments", new JSONArray().put(pending));
			answer.put("tournamentInvites", invites);
			break;
		}
		case "invite": {
			JSONObject pending = found(find("pendingTournaments", "pending_tournament_id",
					request.getString("pending_tournament_id")));
			JSONArray invites = new JSONArray();
			for (String invitee : resolve(request.getJSONArray("players"))) {
				invites.put(invite(pending, invitee, playerId, now));
			}
			answer.put("tournamentInvites", invites);
			break;
		}
		case "replyInvite": {
			JSONObject invite = found(find("tournamentInvites", "invite_id", request.getString("invite_id")));
			if (!invite.getString("player_id").equals(playerId)) {
				throw new ServerError(NOT_FOUND, "Not your invite");
			}
			boolean accepted = request.getBoolean("accepted");
			if (accepted) {
				pay(playerId, found(find("pendingTournaments", "pending_tournament_id",
						invite.getString("pending_tournament_id"))).optInt("cost"));
			}
			invite.put("replied", 1);
			invite.put("accepted", accepted ? 1 : 0);
			invite.put("reply_date", now);
			answer.put("tournamentInvites", new JSONArray().put(invite));
			break;
		}
		case "deleteTournament": {
			String tournamentId = request.getString("tournament_id");
			found(find("tournaments", "tournament_id", tournamentId));
			for (String table : new String[] { "tournaments", "tournamentRounds", "tournamentMatches", "games", "chatMessages" }) {
				JSONArray kept = new JSONArray();
				for (JSONObject row : rows(table)) {
					if (!tournamentId.equals(row.optString("tournament_id"))) {
						kept.put(row);
					}
				}
				mState.put(table, kept);
			}
			break;
		}
		case "sendChatMessage": {
			JSONObject message = new JSONObject();
			message.put("chat_message_id", newId("c"));
			message.put("tournament_id", request.opt("tournament_id"));
			message.put("game_id", request.opt("game_id"));
			message.put("player_id", playerId);
			message.put("message_text", request.getString("message_text"));
			message.put("message_date", now);
			mState.getJSONArray("chatMessages").put(message);
			answer.put("chatMessages", new JSONArray().put(message));
			break;
		}
		case "pushRegister": {
			String deviceId = request.getString("device_id");
			JSONArray registrations = new JSONArray();
			for (JSONObject registration : rows("push_registrations")) {
				if (!registration.getString("device_id").equals(deviceId)) {
					registrations.put(registration);
				}
			}
			if (!request.isNull("registration")) {
				request.put("player_id", playerId);
				registrations.put(request);
			}
			mState.put("push_registrations", registrations);
			break;
		}
		case "facebookPlayers": {
			JSONObject facebook = mState.getJSONObject("facebook");
			Set<String> facebookIds = strings(request.getJSONArray("facebook_ids"));
			JSONArray players = new JSONArray();
			for (String facebookId : facebookIds) {
				JSONObject player = find("players", "player_id", facebook.optString(facebookId));
				if (player != null) {
					players.put(new JSONObject().put("player_id", player.getString("player_id"))
							.put("player_name", player.optString("player_name")).put("facebook_id", facebookId));
				}
			}
			JSONArray rewarded = mState.getJSONObject("referral_rewarded").optJSONArray(request.getString("player_id"));
			Set<String> rewardedIds = rewarded == null ? new HashSet<String>() : strings(rewarded);
			rewardedIds.retainAll(facebookIds);
			answer.put("players", players);
			answer.put("referral_rewarded_facebook_ids", new JSONArray(rewardedIds));
			break;
		}
		case "linkFacebook": {
			if (request.optString("access_token").isEmpty()) {
				throw new ServerError(BAD_REQUEST, "No access token");
			}
			JSONObject facebook = mState.getJSONObject("facebook");
			for (Iterator<String> keys = facebook.keys(); keys.hasNext();) {
				if (facebook.getString(keys.next()).equals(playerId)) {
					keys.remove();
				}
			}
			facebook.put(request.getString("facebook_id"), playerId);
			break;
		}
		case "log":
			request.put("player_id", playerId);
			request.put("date", now);
			mState.getJSONArray("logs").put(request);
			System.out.println("log " + playerId + " " + request.optString("tag") + ": " + request.optString("message"));
			break;
		default:
			throw new ServerError(NOT_FOUND, "Unknown call " + call);
		}
		return answer;
	}

	/**
	 * A known device keeps its player; the first new device gets the seed's new_device_player_id,
	 * later ones a new player.
	 */
	private JSONObject register(String deviceId) throws JSONException {
		JSONObject devices = mState.getJSONObject("devices");
		String playerId = devices.optString(deviceId, null);
		if (playerId == null) {
			playerId = (String) mState.remove("new_device_player_id");
			if (playerId == null) {
				playerId = newId("p");
				mState.getJSONArray("players").put(new JSONObject().put("player_id", playerId)
						.put("player_name", "Player " + playerId));
			}
			devices.put(deviceId, playerId);
		}
		return new JSONObject().put("player_id", playerId).put("settings", mState.getJSONObject("settings"));
	}

	/**
	 * The player ids of the refs: PLAYER_ID by id, PLAYER_NAME by name, making a player for a new
	 * name.
	 */
	private List<String> resolve(JSONArray refs) throws JSONException, ServerError {
		List<String> playerIds = new ArrayList<String>();
		for (int i = 0; i < refs.length(); i++) {
			JSONObject ref = refs.getJSONObject(i);
			String value = ref.getString("value");
			if (ref.getString("type").equals("PLAYER_ID")) {
				playerIds.add(found(find("players", "player_id", value)).getString("player_id"));
				continue;
			}
			JSONObject player = null;
			for (JSONObject row : rows("players")) {
				if (value.equalsIgnoreCase(row.optString("player_name"))) {
					player = row;
				}
			}
			if (player == null) {
				player = new JSONObject().put("player_id", newId("p")).put("player_name", value);
				mState.getJSONArray("players").put(player);
			}
			playerIds.add(player.getString("player_id"));
		}
		return playerIds;
	}

	private JSONObject invite(JSONObject pending, String playerId, String byPlayerId, long now) throws JSONException {
		JSONObject invite = new JSONObject();
		invite.put("invite_id", newId("i"));
		invite.put("pending_tournament_id", pending.getString("pending_tournament_id"));
		invite.put("player_id", playerId);
		invite.put("invited_by_player_id", byPlayerId);
		invite.put("invite_date", now);
		invite.put("replied", 0);
		invite.put("accepted", 0);
		mState.getJSONArray("tournamentInvites").put(invite);
		return invite;
	}

	/**
	 * Takes the cost from the player's coins, unless free play is on.
	 */
	private void pay(String playerId, int cost) throws JSONException, ServerError {
		if (mState.getJSONObject("settings").optBoolean("tournament_free_play")) {
			return;
		}
		int coins = coins(playerId);
		if (coins < cost) {
			throw new ServerError(NOT_ENOUGH_COINS, "Not enough coins");
		}
		mState.getJSONObject("coins").put(playerId, coins - cost);
	}

	private int coins(String playerId) {
		return mState.optJSONObject("coins").optInt(playerId);
	}

	/**
	 * The tournaments with a match the player plays in.
	 */
	private Set<String> playerTournaments(String playerId) throws JSONException {
		Set<String> ids = new HashSet<String>();
		for (JSONObject match : rows("tournamentMatches")) {
			if (hasPlayer(match, playerId)) {
				ids.add(match.getString("tournament_id"));
			}
		}
		return ids;
	}

	private static boolean hasPlayer(JSONObject row, String playerId) {
		for (int i = 1; i <= 4; i++) {
			if (playerId.equals(row.optString("player" + i + "_id", null))) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> rows(String table) throws JSONException {
		JSONArray array = mState.getJSONArray(table);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	/**
	 * The rows whose column value is one of the values, or all rows when values is null.
	 */
	private List<JSONObject> select(String table, String column, Set<String> values) throws JSONException {
		List<JSONObject> selected = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (values == null || values.contains(row.optString(column))) {
				selected.add(row);
			}
		}
		return selected;
	}

	private JSONObject find(String table, String column, String value) throws JSONException {
		for (JSONObject row : rows(table)) {
			if (row.optString(column).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject found(JSONObject row) throws ServerError {
		if (row == null) {
			throw new ServerError(NOT_FOUND, "Not found");
		}
		return row;
	}

	private static Set<String> strings(JSONArray array) throws JSONException {
		Set<String> strings = new HashSet<String>();
		for (int i = 0; i < array.length(); i++) {
			strings.add(array.getString(i));
		}
		return strings;
	}

	private String newId(String prefix) {
		return prefix + (++mNextId);
	}

	private static class ServerError extends Exception {
		final int mCode;

		ServerError(int code, String message) {
			super(message);
			mCode = code;
		}
	}
}
