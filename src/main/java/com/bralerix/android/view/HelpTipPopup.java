package com.bralerix.android.view;

/**
 * A popup that points a help tip at a view; the list keeps a field of this type only.
 */
public class HelpTipPopup {
}
