/*
 * Stand-in for the maker's app store screen ("more apps"): a plain list of CONFIG's categories.
 */
package com.mivavan.common.activity.anttekapps;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

public class MivaVanAppsActivity extends ListActivity {
	public static void startMivaVanAppsActivity(Context context) {
		context.startActivity(new Intent(context, MivaVanAppsActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				CONFIG.CATEGORIES));
	}
}
