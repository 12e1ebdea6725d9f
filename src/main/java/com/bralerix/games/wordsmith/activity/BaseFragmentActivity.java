package com.bralerix.games.wordsmith.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
