package com.bralerix.games.wordsmith.client;

/**
 * An error the server answered with. Serializable, so it travels as an Intent extra.
 */
public class WordsException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mServerErrorCode;

	public WordsException(int serverErrorCode, String message) {
		super(message);
		mServerErrorCode = serverErrorCode;
	}

	/**
	 * The server's error code; 36 means the player has too few coins.
	 */
	public int getServerErrorCode() {
		return mServerErrorCode;
	}
}
