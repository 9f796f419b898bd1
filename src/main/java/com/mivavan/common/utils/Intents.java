/*
 * Opens the app store's details page for a package through a market: view intent.
 */
package com.mivavan.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Intents {
	/**
	 * Opens the store page of the given package.
	 */
	public static void startMarketAppActivity(Context context, String pkg) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
	}
}
