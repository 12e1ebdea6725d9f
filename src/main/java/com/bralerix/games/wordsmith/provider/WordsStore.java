/*
 * Defines the contract for a content provider: one authority, a content URI and a pair of MIME
 * types for each table, and the column-name strings that clients use in projections, selections
 * and ContentValues. Each nested table class implements BaseColumns, so it inherits _ID and _COUNT
 * beside its own columns, and some also implement ETags, NotificationColumns or ServiceTags to
 * pick up shared column names. Games adds FieldLookup tables that turn a 1-based player seat
 * number into that seat's column, so PLAYERX_SCORE.get(2) yields "player2_score". Every public
 * field is a static final constant, and no shared mutable state exists.
 */
package com.bralerix.games.wordsmith.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.bralerix.games.wordsmith.provider.entitlement.EntitlementColumns;

/**
 * Groups the whole contract; every table URI except Entitlements is built from AUTHORITY, so
 * changing AUTHORITY moves those URIs together.
 */
public class WordsStore {

    public static final String AUTHORITY = "com.bralerix.games.wordsmith.tournament.provider.legacy";

    /**
     * Android MIME prefix for a cursor holding any number of rows; each table's CONTENT_TYPE
     * appends its own subtype to it.
     */
    private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";
    /**
     * Android MIME prefix for a cursor holding a single row; each ENTRY_CONTENT_TYPE appends a
     * subtype to it.
     */
    private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";

    /**
     * Column names shared through inheritance: Invites and FacebookFriends implement this
     * interface, so Invites.SERVICE_STATE and FacebookFriends.SERVICE_STATE are the same
     * "service_state" string.
     */
    public interface ServiceTags {
        String SERVICE_STATE = "service_state";
        String SERVICE_REQUEST_ID = "service_request_id";
        String SERVICE_RESPONSE_CODE = "service_response_code";
    }

    /**
     * Column names mixed into Tournaments, PendingTournaments, Games and ChatMessages by
     * implements, so each of those tables exposes ETAG and ETAG_CHECK_DATE under the same strings.
     */
    public interface ETags {
        String ETAG = "etag";
        String ETAG_CHECK_DATE = "etag_check_date";
    }

    /**
     * Mixed into the same four tables as ETags; Invites does not implement it and uses per-player
     * notification columns instead.
     */
    public interface NotificationColumns {
        String NOTIFICATION_STATUS = "notification_status";
        String NOTIFICATION_DATE = "notification_date";
    }

    public interface NotificationStatus {
        // notification status
        int NOTIFIED = 1;
        /**
         * Integer flag values, 0 for not notified and 1 for notified; they are plain ints, so any
         * integer column can hold them.
         */
        int NOT_NOTIFIED = 0;
    }

    /**
     * Contract for the players table; the inherited _ID is a row key separate from the PLAYER_ID
     * column below.
     */
    public static class Players implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/players");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.players";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.player";

        /**
         * Holds the player identifier itself; Games, Invites, TournamentInvites and ChatMessages
         * refer to players through columns of the same kind.
         */
        public static final String PLAYER_ID = "player_id";
        public static final String PLAYER_NAME = "player_name";
        public static final String PICTURE_URL = "picture_url";
        public static final String IGNORE = "ignore";
        public static final String FAVORITE = "favorite";
        public static final String GAME_COUNT = "game_count";
        public static final String GAMES_COMPLETED = "games_completed";
        public static final String WIN_STREAK = "win_streak";
        public static final String LONGEST_WIN_STREAK = "longest_win_streak";
        public static final String FIRST_GAME_DATE = "first_game_date";
        public static final String LAST_GAME_DATE = "last_game_date";
        /**
         * Longest-word, highest-scoring-bingo and best-word records each come as a word, score and
         * date triple, so all three columns of a triple should be written together to stay
         * consistent.
         */
        public static final String LONGEST_WORD_WORD = "longest_word_word";
        public static final String LONGEST_WORD_DATE = "longest_word_date";
        public static final String LONGEST_WORD_SCORE = "longest_word_score";
        public static final String HIGHEST_SCORING_BINGO_WORD = "highest_scoring_bingo_word";
        public static final String HIGHEST_SCORING_BINGO_SCORE = "highest_scoring_bingo_score";
        public static final String HIGHEST_SCORING_BINGO_DATE = "highest_scoring_bingo_date";
        public static final String BEST_WORD = "best_word";
        public static final String BEST_WORD_SCORE = "best_word_score";
        public static final String BEST_WORD_DATE = "best_word_date";
        /**
         * Best game is kept as a score and date pair, with no word column.
         */
        public static final String BEST_GAME_SCORE = "best_game_score";
        public static final String BEST_GAME_DATE = "best_game_date";
        /**
         * Averages are stored as columns of their own rather than as total and count pairs as in
         * Games' stat fields.
         */
        public static final String AVG_GAME_SCORE = "avg_game_score";
        public static final String AVG_PLAY_SCORE = "avg_play_score";
        /**
         * Wins, losses, ties and resigns are separate counters; nothing in this contract ties them
         * to GAME_COUNT or GAMES_COMPLETED.
         */
        public static final String WINS = "wins";
        public static final String LOSSES = "losses";
        public static final String TIES = "ties";
        public static final String RESIGNS = "resigns";
        /**
         * Four distinct date columns for the player row; each is named separately, so code must
         * pick the one it means.
         */
        public static final String UPDATE_DATE = "update_date";
        public static final String LAST_MODIFIED_DATE = "last_modified_date";
        public static final String LAST_ACTIVE_DATE = "last_active_date";
        public static final String SYNC_DATE = "sync_date";

        /**
         * Per-player counters for moves and turns; TURN_LOSSES shares its meaning with
         * Games.STAT_TURN_LOSSES in name only, as the column strings differ.
         */
        public static final String BINGOS = "bingos";
        public static final String MOVES = "moves";
        public static final String TURNS = "turns";
        public static final String PASSES = "passes";
        public static final String SWAPS = "swaps";
        public static final String INVALID_WORDS = "invalid_words";
        public static final String TILES_PLAYED = "tiles_played";
        public static final String TILES_SWAPPED = "tiles_swapped";
        public static final String TURN_LOSSES = "turn_losses";

        /**
         * WORDS_PLAYED is a single total, while the WORD_LENGTH columns below split words by
         * length.
         */
        public static final String WORDS_PLAYED = "words_played";
        /**
         * One counter per word length from 2 through 15; no column exists for a length of 1 or
         * above 15, so such words have no bucket here.
         */
        public static final String WORD_LENGTH2 = "word_length2";
        public static final String WORD_LENGTH3 = "word_length3";
        public static final String WORD_LENGTH4 = "word_length4";
        public static final String WORD_LENGTH5 = "word_length5";
        public static final String WORD_LENGTH6 = "word_length6";
        public static final String WORD_LENGTH7 = "word_length7";
        public static final String WORD_LENGTH8 = "word_length8";
        public static final String WORD_LENGTH9 = "word_length9";
        public static final String WORD_LENGTH10 = "word_length10";
        public static final String WORD_LENGTH11 = "word_length11";
        public static final String WORD_LENGTH12 = "word_length12";
        public static final String WORD_LENGTH13 = "word_length13";
        public static final String WORD_LENGTH14 = "word_length14";
        public static final String WORD_LENGTH15 = "word_length15";
        /**
         * One counter per score threshold named in the column, 30, 50, 100 and 200; the contract
         * does not say whether the buckets overlap.
         */
        public static final String MOVES_ABOVE30 = "moves_above30";
        public static final String MOVES_ABOVE50 = "moves_above50";
        public static final String MOVES_ABOVE100 = "moves_above100";
        public static final String MOVES_ABOVE200 = "moves_above200";
        /**
         * MEMBER_DATE, LOCATION and STRENGTH_RATING describe the player rather than game results.
         */
        public static final String MEMBER_DATE = "member_date";
        public static final String LOCATION = "location";
        public static final String STRENGTH_RATING = "strength_rating";
        public static final String TOTAL_POINTS = "total_points";

        // special square and letter statistics
        public static final String TL_PLAY_COUNT = "tl_play_count";
        /**
         * Counters for special board squares, kept as four separate columns next to
         * STAR_PLAY_COUNT and JQXZ_WORD_COUNT.
         */
        public static final String DL_PLAY_COUNT = "dl_play_count";
        public static final String TW_PLAY_COUNT = "tw_play_count";
        public static final String DW_PLAY_COUNT = "dw_play_count";
        public static final String STAR_PLAY_COUNT = "star_play_count";
        public static final String JQXZ_WORD_COUNT = "jqxz_word_count";

        // tournament statistics
        public static final String TOURNAMENT_WINS = "tournament_wins";
        /**
         * Tournament-level counters; game and match wins are held apart in TOURNAMENT_WINS and
         * TOURNAMENT_MATCH_WINS.
         */
        public static final String TOURNAMENT_LOSSES = "tournament_losses";
        public static final String TOURNAMENT_MATCH_WINS = "tournament_match_wins";
        public static final String TOURNAMENT_MATCH_LOSSES = "tournament_match_losses";
        /**
         * Duration averages are stored in their own columns rather than as total and count pairs.
         */
        public static final String AVG_MOVE_DURATION = "avg_move_duration";
        public static final String AVG_GAME_DURATION = "avg_game_duration";
        public static final String TOURNAMENTS_COMPLETED = "tournaments_completed";

        /**
         * Same "dirty" string as Games.DIRTY, so a selection on this column name works on either
         * table.
         */
        public static final String DIRTY = "dirty";

    }

    /**
     * Contract for tournaments; by implementing ETags and NotificationColumns, Tournaments.ETAG
     * resolves to "etag" and Tournaments.NOTIFICATION_STATUS to "notification_status".
     */
    public static class Tournaments implements BaseColumns, ETags, NotificationColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tournaments");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.tournaments";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.tournament";

        /**
         * Same "tournament_id" string appears in TournamentRounds, TournamentMatches,
         * PendingTournaments, Games and ChatMessages, so one column name links rows across those
         * tables.
         */
        public static final String TOURNAMENT_ID = "tournament_id";
        public static final String TOURNAMENT_TYPE = "tournament_type";
        public static final String NUMBER_OF_PLAYERS = "number_of_players";
        public static final String TURN_TIME_LIMIT = "turn_time_limit";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        /**
         * The constant is named DELETED but the stored column is "pending_delete"; raw SQL must
         * use that string, not the constant name.
         */
        public static final String DELETED = "pending_delete";
        public static final String FINISHED = "finished";
        public static final String CREATE_DATE = "create_date";
    }

    /**
     * Contract for tournament rounds; each round row carries the TOURNAMENT_ID of its tournament.
     */
    public static class TournamentRounds implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tournamentRounds");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.tournament.rounds";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.tournament.round";

        /**
         * Round identifier column; TournamentMatches uses the same "tournament_round_id" string to
         * point at a round.
         */
        public static final String TOURNAMENT_ROUND_ID = "tournament_round_id";
        /**
         * Position of the round within its tournament; the contract sets no base, so readers must
         * match whatever the writer uses.
         */
        public static final String ROUND_INDEX = "round_index";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String TOURNAMENT_ID = "tournament_id";
    }

    /**
     * Contract for tournament matches; each match row names its tournament, its round, both
     * players and the game that decides it.
     */
    public static class TournamentMatches implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tournamentMatches");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.tournament.matches";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.tournament.match";

        public static final String TOURNAMENT_MATCH_ID = "tournament_match_id";
        public static final String TOURNAMENT_ID = "tournament_id";
        public static final String TOURNAMENT_ROUND_ID = "tournament_round_id";
        /**
         * Holds a player identifier of the same kind as PLAYER1_ID and PLAYER2_ID, not a seat
         * number.
         */
        public static final String WINNER_PLAYER_ID = "winner_player_id";
        public static final String GAME_ID = "game_id";
        /**
         * Refers to another row's TOURNAMENT_MATCH_ID, letting matches be chained from one round
         * to the next.
         */
        public static final String ADVANCE_MATCH_ID = "advance_match_id";
        public static final String MATCH_INDEX = "match_index";
        public static final String PLAYER1_ID = "player1_id";
        public static final String PLAYER2_ID = "player2_id";
        /**
         * Holds a round number beside TOURNAMENT_ROUND_ID; Games has a ROUND_NUMBER column with
         * the same string.
         */
        public static final String ROUND_NUMBER = "round_number";
    }

    /**
     * Contract for pending tournaments; the list and single-row MIME types share the subtype
     * "vnd.wordsmith.tournament.pending" and differ only in the dir or item prefix.
     */
    public static class PendingTournaments implements BaseColumns, ETags, NotificationColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pendingTournaments");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.tournament.pending";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.tournament.pending";

        /**
         * Pending row identifier; TournamentInvites uses the same "pending_tournament_id" string
         * to link an invite to its pending tournament.
         */
        public static final String PENDING_TOURNAMENT_ID = "pending_tournament_id";
        public static final String TOURNAMENT_ID = "tournament_id";
        public static final String TOURNAMENT_TYPE = "tournament_type";
        public static final String NUMBER_OF_PLAYERS = "number_of_players";
        /**
         * COST appears only on pending tournaments, not on Tournaments.
         */
        public static final String COST = "cost";
        public static final String TURN_TIME_LIMIT = "turn_time_limit";
        public static final String CREATE_DATE = "create_date";
    }

    /**
     * Contract for tournament invites; each row links a player to a pending tournament through
     * PENDING_TOURNAMENT_ID.
     */
    public static class TournamentInvites implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tournamentInvites");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.tournament.invites";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.tournament.invite";

        public static final String PENDING_TOURNAMENT_ID = "pending_tournament_id";
        public static final String INVITE_ID = "invite_id";
        public static final String PLAYER_ID = "player_id";
        public static final String INVITE_DATE = "invite_date";
        /**
         * Holds a player identifier of the same kind as PLAYER_ID.
         */
        public static final String INVITED_BY_PLAYER_ID = "invited_by_player_id";
        /**
         * REPLIED and ACCEPTED are separate columns, so an invite can be recorded as unreplied,
         * replied and accepted, or replied and declined.
         */
        public static final String REPLIED = "replied";
        public static final String REPLY_DATE = "reply_date";
        public static final String ACCEPTED = "accepted";

        // seen status
        public interface Status {
            /**
             * Same values, 1 for read and 0 for unread, as Games.Status and Invites.Status; the
             * three interfaces are distinct types, but their constants are interchangeable.
             */
            int STATUS_READ = 1;
            int STATUS_UNREAD = 0;
        }
    }

    /**
     * Contract for games; a row has four seats, and each per-seat field is one column per seat
     * plus a FieldLookup that picks the column by seat number.
     */
    public static class Games implements BaseColumns, ETags, NotificationColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/games");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.games";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.game";

        /**
         * Maps a 1-based seat number to a column name through the array given at construction.
         */
        public static final class FieldLookup {
            /**
             * Keeps the reference passed to the constructor without copying it; every instance in
             * this class is built from a fresh array literal.
             */
            private String[] mValues;
            public FieldLookup(String[] values) {
                mValues = values;
            }

            /**
             * Reads index state - 1, so the argument must be 1 through the array length, which is
             * 4 for every instance here; get(1) on PLAYERX_ID returns "player1_id", while 0 or 5
             * throws ArrayIndexOutOfBoundsException.
             */
            public String get(int state) {
                return mValues[state - 1];
            }
        }

        public static final String GAME_ID = "game_id";
        public static final String GAME_TYPE = "game_type";
        /**
         * Game STATUS column; Invites also uses "status" as a column name.
         */
        public static final String STATUS = "status";
        public static final String BOARD = "board";
        public static final String UPDATE_DATE = "update_date";
        public static final String CREATE_DATE = "create_date";
        public static final String TURN_PLAYER_ID = "turn_player_id";
        public static final String NUMBER_OF_PLAYERS = "number_of_players";
        public static final String TURN_DURATION = "turn_duration";
        public static final String TURN_START_DATE = "turn_start_date";
        public static final String TURN_EXPIRATION_DATE = "turn_expiration_date";
        /**
         * GAME_OVER and GAME_OVER_DATE are separate columns and can be written independently.
         */
        public static final String GAME_OVER = "game_over";
        public static final String GAME_OVER_DATE = "game_over_date";
        public static final String TILES_REMAINING = "tiles_remaining";
        /**
         * Links a game to a tournament by the shared "tournament_id" string, with ROUND_NUMBER
         * placing it in a round.
         */
        public static final String TOURNAMENT_ID = "tournament_id";
        public static final String ROUND_NUMBER = "round_number";
        public static final String WAITING_NEXT_MATCH = "waiting_next_match";
        public static final String SEEN_MATCH_OVER = "seen_match_over";

        /**
         * Same "dirty" string as Players.DIRTY.
         */
        public static final String DIRTY = "dirty";

        public static final String PLAYER1_ID = "player1_id";
        public static final String PLAYER2_ID = "player2_id";
        public static final String PLAYER3_ID = "player3_id";
        public static final String PLAYER4_ID = "player4_id";
        /**
         * Array order fixes the mapping, so seat 1 is PLAYER1_ID through seat 4 is PLAYER4_ID;
         * reordering the entries would silently send a seat to another seat's column.
         */
        public static final FieldLookup PLAYERX_ID = new FieldLookup(new String[] {
                PLAYER1_ID,
                PLAYER2_ID,
                PLAYER3_ID,
                PLAYER4_ID
        });

        public static final String PLAYER1_TILES = "player1_tiles";
        public static final String PLAYER2_TILES = "player2_tiles";
        public static final String PLAYER3_TILES = "player3_tiles";
        public static final String PLAYER4_TILES = "player4_tiles";
        /**
         * Built like PLAYERX_ID; get(3) returns "player3_tiles".
         */
        public static final FieldLookup PLAYERX_TILES = new FieldLookup(new String[] {
                PLAYER1_TILES,
                PLAYER2_TILES,
                PLAYER3_TILES,
                PLAYER4_TILES
        });

        public static final String PLAYER1_SCORE = "player1_score";
        public static final String PLAYER2_SCORE = "player2_score";
        public static final String PLAYER3_SCORE = "player3_score";
        public static final String PLAYER4_SCORE = "player4_score";
        /**
         * get(4) returns "player4_score"; the same seat number indexes every FieldLookup in this
         * class alike.
         */
        public static final FieldLookup PLAYERX_SCORE = new FieldLookup(new String[] {
                PLAYER1_SCORE,
                PLAYER2_SCORE,
                PLAYER3_SCORE,
                PLAYER4_SCORE
        });

        public static final String PLAYER1_BEST_WORD = "player1_best_word";
        public static final String PLAYER2_BEST_WORD = "player2_best_word";
        public static final String PLAYER3_BEST_WORD = "player3_best_word";
        public static final String PLAYER4_BEST_WORD = "player4_best_word";
        /**
         * Best word and best score for a seat live in separate lookups, PLAYERX_BEST_WORD and
         * PLAYERX_BEST_SCORE.
         */
        public static final FieldLookup PLAYERX_BEST_WORD = new FieldLookup(new String[] {
                PLAYER1_BEST_WORD,
                PLAYER2_BEST_WORD,
                PLAYER3_BEST_WORD,
                PLAYER4_BEST_WORD
        });

        public static final String PLAYER1_BEST_SCORE = "player1_best_score";
        public static final String PLAYER2_BEST_SCORE = "player2_best_score";
        public static final String PLAYER3_BEST_SCORE = "player3_best_score";
        public static final String PLAYER4_BEST_SCORE = "player4_best_score";
        public static final FieldLookup PLAYERX_BEST_SCORE = new FieldLookup(new String[] {
                PLAYER1_BEST_SCORE,
                PLAYER2_BEST_SCORE,
                PLAYER3_BEST_SCORE,
                PLAYER4_BEST_SCORE
        });

        public static final String PLAYER1_LAST_PLAY_DATE = "player1_last_play_date";
        public static final String PLAYER2_LAST_PLAY_DATE = "player2_last_play_date";
        public static final String PLAYER3_LAST_PLAY_DATE = "player3_last_play_date";
        public static final String PLAYER4_LAST_PLAY_DATE = "player4_last_play_date";
        /**
         * The last-move fields, from date through type, are five parallel lookups that all take
         * the same seat number.
         */
        public static final FieldLookup PLAYERX_LAST_PLAY_DATE = new FieldLookup(new String[] {
                PLAYER1_LAST_PLAY_DATE,
                PLAYER2_LAST_PLAY_DATE,
                PLAYER3_LAST_PLAY_DATE,
                PLAYER4_LAST_PLAY_DATE
        });

        public static final String PLAYER1_LAST_WORD = "player1_last_word";
        public static final String PLAYER2_LAST_WORD = "player2_last_word";
        public static final String PLAYER3_LAST_WORD = "player3_last_word";
        public static final String PLAYER4_LAST_WORD = "player4_last_word";
        public static final FieldLookup PLAYERX_LAST_WORD = new FieldLookup(new String[] {
                PLAYER1_LAST_WORD,
                PLAYER2_LAST_WORD,
                PLAYER3_LAST_WORD,
                PLAYER4_LAST_WORD
        });

        public static final String PLAYER1_LAST_SCORE = "player1_last_score";
        public static final String PLAYER2_LAST_SCORE = "player2_last_score";
        public static final String PLAYER3_LAST_SCORE = "player3_last_score";
        public static final String PLAYER4_LAST_SCORE = "player4_last_score";
        public static final FieldLookup PLAYERX_LAST_SCORE = new FieldLookup(new String[] {
                PLAYER1_LAST_SCORE,
                PLAYER2_LAST_SCORE,
                PLAYER3_LAST_SCORE,
                PLAYER4_LAST_SCORE
        });

        public static final String PLAYER1_LAST_MOVE_LOCATION = "player1_last_move_location";
        public static final String PLAYER2_LAST_MOVE_LOCATION = "player2_last_move_location";
        public static final String PLAYER3_LAST_MOVE_LOCATION = "player3_last_move_location";
        public static final String PLAYER4_LAST_MOVE_LOCATION = "player4_last_move_location";
        public static final FieldLookup PLAYERX_LAST_MOVE_LOCATION = new FieldLookup(new String[] {
                PLAYER1_LAST_MOVE_LOCATION,
                PLAYER2_LAST_MOVE_LOCATION,
                PLAYER3_LAST_MOVE_LOCATION,
                PLAYER4_LAST_MOVE_LOCATION
        });

        public static final String PLAYER1_LAST_MOVE_TYPE = "player1_last_move_type";
        public static final String PLAYER2_LAST_MOVE_TYPE = "player2_last_move_type";
        public static final String PLAYER3_LAST_MOVE_TYPE = "player3_last_move_type";
        public static final String PLAYER4_LAST_MOVE_TYPE = "player4_last_move_type";
        public static final FieldLookup PLAYERX_LAST_MOVE_TYPE = new FieldLookup(new String[] {
                PLAYER1_LAST_MOVE_TYPE,
                PLAYER2_LAST_MOVE_TYPE,
                PLAYER3_LAST_MOVE_TYPE,
                PLAYER4_LAST_MOVE_TYPE
        });

        /**
         * STRIKES and PASS_COUNT are per-seat counters, indexed by seat in the same way.
         */
        public static final String PLAYER1_STRIKES = "player1_strikes";
        public static final String PLAYER2_STRIKES = "player2_strikes";
        public static final String PLAYER3_STRIKES = "player3_strikes";
        public static final String PLAYER4_STRIKES = "player4_strikes";
        public static final FieldLookup PLAYERX_STRIKES = new FieldLookup(new String[] {
                PLAYER1_STRIKES,
                PLAYER2_STRIKES,
                PLAYER3_STRIKES,
                PLAYER4_STRIKES
        });

        public static final String PLAYER1_PASS_COUNT = "player1_pass_count";
        public static final String PLAYER2_PASS_COUNT = "player2_pass_count";
        public static final String PLAYER3_PASS_COUNT = "player3_pass_count";
        public static final String PLAYER4_PASS_COUNT = "player4_pass_count";
        public static final FieldLookup PLAYERX_PASS_COUNT = new FieldLookup(new String[] {
                PLAYER1_PASS_COUNT,
                PLAYER2_PASS_COUNT,
                PLAYER3_PASS_COUNT,
                PLAYER4_PASS_COUNT
        });

        /**
         * Unprefixed names for the twelve per-seat fields; each equals the Games column with its
         * "playerN_" prefix removed, so SCORE "score" pairs with "player2_score" and ID "id" with
         * "player1_id".
         */
        public static class PlayerState {
            public static final String ID = "id";
            public static final String TILES = "tiles";
            public static final String SCORE = "score";
            public static final String BEST_WORD = "best_word";
            public static final String BEST_SCORE = "best_score";
            public static final String LAST_PLAY_DATE = "last_play_date";
            public static final String LAST_WORD = "last_word";
            public static final String LAST_SCORE = "last_score";
            public static final String LAST_MOVE_LOCATION = "last_move_location";
            public static final String LAST_MOVE_TYPE = "last_move_type";
            public static final String STRIKES = "strikes";
            public static final String PASS_COUNT = "pass_count";
        }

        // turn statistics fields
        public static final String STAT_TURN_DURATION_TOTAL = "stat_turn_duration_total";
        /**
         * The stat fields come as total and count pairs, so an average is total divided by count;
         * total 300 over count 6 gives 50, and a count of 0 leaves no average.
         */
        public static final String STAT_TURN_DURATION_COUNT = "stat_turn_duration_count";
        public static final String STAT_SCORE_PER_TURN_COUNT = "stat_score_per_turn_count";
        public static final String STAT_SCORE_PER_TURN_TOTAL = "stat_score_per_turn_total";
        public static final String STAT_WORDS_PER_TURN_COUNT = "stat_words_per_turn_count";
        public static final String STAT_WORDS_PER_TURN_TOTAL = "stat_words_per_turn_total";
        public static final String STAT_TILES_PER_TURN_COUNT = "stat_tiles_per_turn_count";
        public static final String STAT_TILES_PER_TURN_TOTAL = "stat_tiles_per_turn_total";
        /**
         * Single counters with no matching count column; STAT_PASSES is distinct from the per-seat
         * PASS_COUNT columns.
         */
        public static final String STAT_PASSES = "stat_passes";
        public static final String STAT_TURN_LOSSES = "stat_turn_losses";
        public static final String STAT_SWAPS = "stat_swaps";
        public static final String STAT_INVALID_WORDS = "stat_invalid_words";
        public static final String STAT_WORD_LENGTH_COUNT = "stat_word_length_count";
        public static final String STAT_WORD_LENGTH_TOTAL = "stat_word_length_total";
        /**
         * STAT_VIEW_BOARD and STAT_VIEW_BOARD_TURN are kept beside the turn statistics under their
         * own names.
         */
        public static final String STAT_VIEW_BOARD = "stat_view_board";
        public static final String STAT_VIEW_BOARD_TURN = "stat_view_board_turn";

        // read status
        public interface Status {
            /**
             * Same read and unread values as TournamentInvites.Status and Invites.Status.
             */
            int STATUS_READ = 1;
            int STATUS_UNREAD = 0;
        }
    }

    /**
     * Contract for game invites; it names four player slots one column at a time with no
     * FieldLookup, so code must choose the slot column itself, and it implements ServiceTags
     * rather than ETags.
     */
    public static class Invites implements BaseColumns, ServiceTags {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/invites");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.invites";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.invite";

        public static final String INVITE_ID = "invite_id";
        public static final String STATUS = "status";
        public static final String PLAYER1_ID = "player1_id";
        public static final String PLAYER2_ID = "player2_id";
        public static final String PLAYER3_ID = "player3_id";
        public static final String PLAYER4_ID = "player4_id";
        /**
         * ACCEPTED and REPLIED are separate per-slot columns, and ALL_REPLIED gives a single
         * column for the whole invite.
         */
        public static final String PLAYER1_ACCEPTED = "player1_accepted";
        public static final String PLAYER2_ACCEPTED = "player2_accepted";
        public static final String PLAYER3_ACCEPTED = "player3_accepted";
        public static final String PLAYER4_ACCEPTED = "player4_accepted";
        public static final String PLAYER1_REPLIED = "player1_replied";
        public static final String PLAYER2_REPLIED = "player2_replied";
        public static final String PLAYER3_REPLIED = "player3_replied";
        public static final String PLAYER4_REPLIED = "player4_replied";
        public static final String ALL_REPLIED = "all_replied";
        public static final String NUMBER_OF_PLAYERS = "number_of_players";
        public static final String TURN_TIME_LIMIT = "turn_time_limit";
        public static final String PLAYER1_UPDATE_DATE = "player1_update_date";
        public static final String PLAYER2_UPDATE_DATE = "player2_update_date";
        public static final String PLAYER3_UPDATE_DATE = "player3_update_date";
        public static final String PLAYER4_UPDATE_DATE = "player4_update_date";
        /**
         * FROM_PLAYER_ID holds the sender as a player identifier; REMATCH_FROM_GAME_ID holds a
         * game identifier instead.
         */
        public static final String FROM_PLAYER_ID = "from_player_id";
        public static final String REMATCH_FROM_GAME_ID = "rematch_from_game_id";
        /**
         * One reference column per slot, named in the same order as the player ID columns.
         */
        public static final String PLAYER1_REF = "player1_ref";
        public static final String PLAYER2_REF = "player2_ref";
        public static final String PLAYER3_REF = "player3_ref";
        public static final String PLAYER4_REF = "player4_ref";
        /**
         * Per-slot notification status; since Invites does not implement NotificationColumns,
         * these replace the single NOTIFICATION_STATUS column other tables have.
         */
        public static final String PLAYER1_NOTIFICATION_STATUS = "player1_notification_status";
        public static final String PLAYER2_NOTIFICATION_STATUS = "player2_notification_status";
        public static final String PLAYER3_NOTIFICATION_STATUS = "player3_notification_status";
        public static final String PLAYER4_NOTIFICATION_STATUS = "player4_notification_status";
        public static final String INVITE_DATE = "invite_date";
        /**
         * A single response status for the invite beside the per-slot ACCEPTED and REPLIED
         * columns.
         */
        public static final String RESPONSE_STATUS = "response_status";
        /**
         * One read-date column per slot, matching the slot order of the player ID columns.
         */
        public static final String PLAYER1_READ_DATE = "player1_read_date";
        public static final String PLAYER2_READ_DATE = "player2_read_date";
        public static final String PLAYER3_READ_DATE = "player3_read_date";
        public static final String PLAYER4_READ_DATE = "player4_read_date";

        // read status
        public interface Status {
            /**
             * Same read and unread values as the other Status interfaces.
             */
            int STATUS_READ = 1;
            int STATUS_UNREAD = 0;
        }

        public interface ResponseStatus {
            /**
             * Values are 0 for not replied, 1 for accepted and 2 for denied; the declaration order
             * differs from the numbers, so code should use the names.
             */
            int RESPONSE_ACCEPTED = 1;
            int RESPONSE_DENIED = 2;
            int RESPONSE_NOT_REPLIED = 0;
        }
    }

    /**
     * Contract for chat messages; a message carries both TOURNAMENT_ID and GAME_ID columns and
     * picks up ETag and notification columns by inheritance.
     */
    public static class ChatMessages implements BaseColumns, ETags, NotificationColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chatMessages");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.chatMessages";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.chatMessage";

        public static final String CHAT_MESSAGE_ID = "chat_message_id";
        public static final String TOURNAMENT_ID = "tournament_id";
        public static final String GAME_ID = "game_id";
        public static final String PLAYER_ID = "player_id";
        /**
         * The constant is named TEXT but the column string is "message_text".
         */
        public static final String TEXT = "message_text";
        public static final String MESSAGE_DATE = "message_date";

        /**
         * Separate from the inherited NOTIFICATION_STATUS column, which marks notification rather
         * than reading.
         */
        public static final String READ = "read";
    }

    /**
     * Top-level URI with the path "clearPlayerData" that belongs to no table class; it still uses
     * AUTHORITY, so it goes to the same provider.
     */
    public static final Uri CLEAR_PLAYER_DATA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/clearPlayerData");

    /**
     * Contract for friends linked to a social account, implementing ServiceTags; it exposes two
     * URIs on different paths of the same authority.
     */
    public static class FacebookFriends implements BaseColumns, ServiceTags {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/facebookFriends");
        /**
         * Separate path "facebookFriendsWithPlayer" from CONTENT_URI; both share this class's
         * column names.
         */
        public static final Uri PLAYER_DATA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/facebookFriendsWithPlayer");
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "vnd.wordsmith.facebookFriends";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "vnd.wordsmith.facebookFriend";

        /**
         * FACEBOOK_ID and PLAYER_ID are separate columns, so a row can hold an external account
         * identifier alongside a player identifier.
         */
        public static final String FACEBOOK_ID = "facebook_id";
        public static final String PLAYER_ID = "player_id";
        public static final String DISPLAY_NAME = "display_name";
        public static final String REFERRAL_REWARDS = "referral_rewards";
    }

    /**
     * Its CONTENT_URI is taken from EntitlementColumns rather than built from AUTHORITY, so
     * changing AUTHORITY does not move it.
     */
    public static class Entitlements implements BaseColumns {
        public static final Uri CONTENT_URI = EntitlementColumns.CONTENT_URI;
        /**
         * MIME subtype is the bare "entitlement" with no vnd.wordsmith prefix, and the list and
         * single-row types share it.
         */
        public static final String CONTENT_TYPE = TYPE_CURSOR_DIR + "entitlement";
        public static final String ENTRY_CONTENT_TYPE = TYPE_CURSOR_ITEM + "entitlement";

        /**
         * Stored column strings are the generic "name" and "value", so queries that join this
         * table with another may need to qualify them.
         */
        public static final String ENTITLEMENT_NAME = "name";
        public static final String ENTITLEMENT_VALUE = "value";

    }
}
