package com.bralerix.games.wordsmith.activity.actions;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.bralerix.games.wordsmith.R;

import java.util.Collections;

/**
 * Shares the app from a fragment: with any app that sends text, or with a Facebook friend.
 */
public class ShareAppHelper {

	private Activity mActivity;
	private Fragment mFragment;

	public void onCreate(Activity activity, Fragment fragment) {
		mActivity = activity;
		mFragment = fragment;
	}

	public void onDestroy() {
		mActivity = null;
		mFragment = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Offers a chooser of the apps that send text, with the app's share text.
	 */
	public void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.share_app_subject));
		intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.share_app_text));
		mFragment.startActivity(Intent.createChooser(intent, mActivity.getText(R.string.share_app_title)));
	}

	/**
	 * Sends that Facebook friend a game request with the app's share text.
	 */
	public void shareAppWithFriend(String facebookId) {
		new GameRequestDialog(mFragment).show(new GameRequestContent.Builder()
				.setRecipients(Collections.singletonList(facebookId))
				.setMessage(mActivity.getString(R.string.share_app_text)).build());
	}
}
