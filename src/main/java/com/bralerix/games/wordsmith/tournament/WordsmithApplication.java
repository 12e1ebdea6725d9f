/*
 * Tournament build of the application class: it reports ads as supported, answers false to the
 * app-conflict check, and otherwise defers to the base class.
 */
package com.bralerix.games.wordsmith.tournament;

public class WordsmithApplication extends com.bralerix.games.wordsmith.WordsmithApplication {

    private static final String TAG = "WordsmithApp";

    @Override
    protected void onConfigChanged() {
    	super.onConfigChanged();
    }

    @Override
    protected boolean checkAppConflicts() {
    	return false;
    }

    @Override
    public boolean isAdSupported() {
        return true;
    }
}
