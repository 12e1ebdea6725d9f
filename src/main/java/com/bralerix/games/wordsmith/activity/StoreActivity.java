/*
 * Shows the player's coin balance and the coin packs for sale; tapping a pack starts a purchase of
 * the product id at the same position. A cursor loader watches the entitlement row named
 * "currency" and shows its value. Entitlements are synced when the screen opens and again after a
 * paid purchase.
 */
package com.bralerix.games.wordsmith.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bralerix.games.wordsmith.R;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.model.EntitlementModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;

import billing.StoreBilling;

/**
 * The coin store: the player's coin balance and the coin packs for sale.
 */
public class StoreActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private TextView mCurrencyView;
	private TextView mStatusView;
	private StoreBilling mBilling = new StoreBilling();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);

		mCurrencyView = (TextView) findViewById(R.id.currency);
		mStatusView = (TextView) findViewById(R.id.store_status);

		// Matched to the shown pack names by position, so both arrays need the same order and
		// length.
		final String[] productIds = getResources().getStringArray(R.array.store_coin_pack_ids);
		ListView packsView = (ListView) findViewById(R.id.coin_packs);
		packsView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.store_coin_packs)));
		packsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				buy(productIds[position]);
			}
		});

		LoaderManager.getInstance(this).initLoader(0, null, this);
		WordsmithServiceHelper.syncEntitlements(this, false, false, null);
	}

	private void buy(String productId) {
		// The result only picks the status text; only a paid purchase triggers another sync.
		if (mBilling.purchase(productId)) {
			mStatusView.setText(R.string.store_purchase_paid);
			WordsmithServiceHelper.syncEntitlements(this, false, true, null);
		} else {
			mStatusView.setText(R.string.store_purchase_unpaid);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the value column of the row whose name is "currency".
		return new CursorLoader(this, WordsStore.Entitlements.CONTENT_URI, new String[] { "value" }, "name=?",
				new String[] { "currency" }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		EntitlementModel model = new EntitlementModel(data);
		// With no such row, for example before the first sync, no balance is shown.
		mCurrencyView.setText(model.moveToFirst()
				? WordsUtils.getText(getResources(), R.string.store_balance, model.getValue())
				: null);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Cleared so no balance from a released cursor stays on screen.
		mCurrencyView.setText(null);
	}
}
