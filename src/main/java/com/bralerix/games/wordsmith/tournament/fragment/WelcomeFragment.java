/*
 * Shows a cancellable welcome dialog that explains how to start a game and displays the player's
 * currency count. onCreateDialog builds the dialog and draws an icon in place of the '+' in the
 * instruction text. One CursorLoader then reads the currency entitlement row, and
 * refreshAccountInfo writes its value or clears the text when no row exists. The dismiss button, a
 * tap on the layout, or a tap outside the dialog closes it.
 */
package com.bralerix.games.wordsmith.tournament.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bralerix.games.wordsmith.model.EntitlementModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.tournament.R;

public class WelcomeFragment extends DialogFragment
		implements
			LoaderManager.LoaderCallbacks<Object> {
	private static final int ENTITLEMENTS_LOADER = 1;

	private EntitlementModel mEntitlementModel;

	private TextView mCurrencyView;

	public static WelcomeFragment newInstance() {
		return new WelcomeFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Widget_TransitionDialog);

		dialog.setContentView(R.layout.fragment_welcome);
		dialog.setCanceledOnTouchOutside(true);
		setCancelable(true);

		View layout = dialog.findViewById(R.id.layout);

		View dismissButton = dialog.findViewById(R.id.dismiss_button);

		View.OnClickListener dismissListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		};

		dismissButton.setOnClickListener(dismissListener);
		// The whole layout shares the dismiss listener, so a tap anywhere on the content closes
		// the dialog.
		layout.setOnClickListener(dismissListener);

		mCurrencyView = dialog.findViewById(R.id.currency);

		TextView instructionText = dialog.findViewById(R.id.newgame_instruction);

		String text = getResources().getString(R.string.welcome_newgame_instruction);

		SpannableString spanString = new SpannableString(text);

		// The first '+' in the string marks where the new-game icon goes. With '+' at index 4, the
		// span covers characters 4 to 5.
		int index = text.indexOf('+');

		spanString.setSpan(new ImageSpan(getActivity(), R.drawable.ic_btn_new_sm, ImageSpan.ALIGN_BASELINE),
				index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		instructionText.setText(spanString);

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateDialog, so refreshAccountInfo finds the dialog and blanks the count
		// until the loader delivers.
		getLoaderManager().initLoader(ENTITLEMENTS_LOADER, null, this);
		refreshAccountInfo();
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		final FragmentActivity context = getActivity();
		Loader<Object> loader = null;
		switch (id) {
			case ENTITLEMENTS_LOADER :
				// The double cast adapts CursorLoader, typed to Cursor, to Loader<Object>. The
				// query reads the value column of the entitlement named currency.
				loader = (Loader<Object>) (Loader) new CursorLoader(context,
						WordsStore.Entitlements.CONTENT_URI,
						new String[]{"value"},
						"name=?",
						new String[]{"currency"}, null);
				break;

		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		if (loader.getId() == ENTITLEMENTS_LOADER) {
			mEntitlementModel = new EntitlementModel((Cursor) data);
			// An empty result leaves no model, and the count is blanked.
			if (!mEntitlementModel.moveToFirst()) {
				mEntitlementModel = null;
			}
			refreshAccountInfo();
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		if (loader.getId() == ENTITLEMENTS_LOADER) {
			mEntitlementModel = null;
			refreshAccountInfo();
		}
	}

	private void refreshAccountInfo() {
		// Returns early when no dialog exists, because mCurrencyView is only assigned in
		// onCreateDialog.
		if (getDialog() == null) {
			return;
		}

		if (mEntitlementModel != null) {
			mCurrencyView.setText(Integer.toString(mEntitlementModel.getValue()));
		} else {
			mCurrencyView.setText(null);
		}

	}
}
