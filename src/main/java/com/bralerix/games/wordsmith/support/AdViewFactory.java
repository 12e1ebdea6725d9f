package com.bralerix.games.wordsmith.support;

/**
 * Makes the ad views of a screen; the screens keep their ad frames hidden, so it only names the type.
 */
public class AdViewFactory {
}
