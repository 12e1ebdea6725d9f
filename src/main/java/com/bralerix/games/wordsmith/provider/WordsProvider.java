/*
 * Serves every table from one SQLite database, and reads each table's schema and MIME types by
 * reflection from its WordsStore contract class. A URI with one path segment names a whole table;
 * a second segment names one row by the table's natural id, which where and whereArgs turn into an
 * extra condition and a leading argument. Writes notify the URI they touched, and query cursors
 * watch the whole table URI. applyBatch wraps the base class's per-operation calls in one
 * transaction.
 */
package com.bralerix.games.wordsmith.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores every table of WordsStore in one SQLite database. A table's columns are the String
 * constants of its WordsStore class; the item URI of a row ends in its natural id.
 */
public class WordsProvider extends ContentProvider {

	private static final String DATABASE_NAME = "wordsmith.db";
	/**
	 * onUpgrade is empty, so a higher version leaves existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	private static class Table {
		final String name;
		final String idColumn;
		final Class<?> contract;

		Table(String name, String idColumn, Class<?> contract) {
			this.name = name;
			this.idColumn = idColumn;
			this.contract = contract;
		}

		/**
		 * When item is true this reads ENTRY_CONTENT_TYPE, otherwise CONTENT_TYPE. A contract
		 * without that public static field throws NoSuchFieldException, which getType wraps.
		 */
		String type(boolean item) throws ReflectiveOperationException {
			return (String) contract.getField(item ? "ENTRY_CONTENT_TYPE" : "CONTENT_TYPE").get(null);
		}

		/**
		 * Collects public static String fields, including inherited ones that getFields returns,
		 * but leaves out the MIME type fields and _COUNT. The LinkedHashSet drops duplicate names
		 * and keeps the order getFields gave.
		 */
		Set<String> columns() {
			Set<String> columns = new LinkedHashSet<String>();
			for (Field field : contract.getFields()) {
				int modifiers = field.getModifiers();
				if (field.getType() == String.class && Modifier.isStatic(modifiers)
						&& !field.getName().endsWith("CONTENT_TYPE") && !field.getName().equals("_COUNT")) {
					try {
						columns.add((String) field.get(null));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			return columns;
		}
	}

	private static final Table[] TABLES = {
			new Table("players", WordsStore.Players.PLAYER_ID, WordsStore.Players.class),
			new Table("tournaments", WordsStore.Tournaments.TOURNAMENT_ID, WordsStore.Tournaments.class),
			new Table("tournamentRounds", WordsStore.TournamentRounds.TOURNAMENT_ROUND_ID,
					WordsStore.TournamentRounds.class),
			new Table("tournamentMatches", WordsStore.TournamentMatches.TOURNAMENT_MATCH_ID,
					WordsStore.TournamentMatches.class),
			new Table("pendingTournaments", WordsStore.PendingTournaments.PENDING_TOURNAMENT_ID,
					WordsStore.PendingTournaments.class),
			new Table("tournamentInvites", WordsStore.TournamentInvites.INVITE_ID,
					WordsStore.TournamentInvites.class),
			new Table("games", WordsStore.Games.GAME_ID, WordsStore.Games.class),
			new Table("invites", WordsStore.Invites.INVITE_ID, WordsStore.Invites.class),
			new Table("chatMessages", WordsStore.ChatMessages.CHAT_MESSAGE_ID, WordsStore.ChatMessages.class),
			new Table("facebookFriends", WordsStore.FacebookFriends.FACEBOOK_ID, WordsStore.FacebookFriends.class),
			new Table("entitlements", WordsStore.Entitlements.ENTITLEMENT_NAME, WordsStore.Entitlements.class),
	};

	private DatabaseHelper mHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table gets an autoincrement _ID plus one untyped, quoted column per contract
			// constant. A constant equal to _ID is skipped so the column is not declared twice.
			for (Table table : TABLES) {
				StringBuilder sql = new StringBuilder("CREATE TABLE " + table.name + " ("
						+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
				for (String column : table.columns()) {
					if (!column.equals(BaseColumns._ID)) {
						sql.append(", \"").append(column).append('"');
						if (column.equals(table.idColumn)) {
							// An insert whose natural id is already stored replaces the old row
							// instead of failing, and the replacement row gets a new _ID.
							sql.append(" UNIQUE ON CONFLICT REPLACE");
						}
					}
				}
				db.execSQL(sql.append(")").toString());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * The table a URI names; the item id is the path's second segment.
	 */
	private Table getTable(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() >= 1 && segments.size() <= 2) {
			for (Table table : TABLES) {
				if (table.name.equals(segments.get(0))) {
					return table;
				}
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static String where(Table table, Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// For an item URI with selection x=1 this gives "id"=? AND (x=1), where id is the table's
		// id column.
		String where = "\"" + table.idColumn + "\"=?";
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		// The id goes first to match the leading ? from where, so selection args {a} become {g1,
		// a} for games/g1.
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		try {
			// Two path segments ask for the single-row type.
			return getTable(uri).type(uri.getPathSegments().size() == 2);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Table table = getTable(uri);
		Cursor cursor = mHelper.getReadableDatabase().query(table.name, projection, where(table, uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Watches the table URI with descendants, so a change notified for the table or any of its
		// rows reaches this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(),
				Uri.parse("content://" + uri.getAuthority() + "/" + table.name));
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Table table = getTable(uri);
		ContentValues row = new ContentValues(values);
		if (uri.getPathSegments().size() == 2) {
			// An item URI's id overrides any id in the values, so inserting into games/g1 stores
			// g1.
			row.put(table.idColumn, uri.getLastPathSegment());
		}
		// insertOrThrow raises SQLException on failure instead of returning -1.
		mHelper.getWritableDatabase().insertOrThrow(table.name, null, row);
		// The returned URI is built from the stored id, so it is an item URI even when the insert
		// went to a table URI.
		Uri rowUri = Uri.withAppendedPath(Uri.parse("content://" + uri.getAuthority() + "/" + table.name),
				row.getAsString(table.idColumn));
		notifyChange(rowUri);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Table table = getTable(uri);
		int count = mHelper.getWritableDatabase().update(table.name, values, where(table, uri, selection),
				whereArgs(uri, selectionArgs));
		// Observers are told only when a row changed, and they are told of the URI as given.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Table table = getTable(uri);
		int count = mHelper.getWritableDatabase().delete(table.name, where(table, uri, selection),
				whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The base class runs each operation through insert, update or delete above. Those
			// calls use the same helper database on this thread, so they join this transaction,
			// and an exception rolls all of them back. Their change notifications still go out as
			// each operation runs, before the commit.
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}
}
