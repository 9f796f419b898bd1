/*
 * Stand-in for the maker's promotion dialogs. The promotions show nothing; the go-pro dialog
 * offers the pro edition and its button opens that edition's store page.
 */
package com.mivavan.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

public class AdDialog {
	public static void showPromotingSecretBoxDialog(Activity activity, boolean hasAd) {
	}

	public static void showPromotingAppGuardDialog(Activity activity, boolean hasAd) {
	}

	public static void showGoProDialog(final Activity activity, final String proPackage) {
		new AlertDialog.Builder(activity).setTitle(R.string.pro_version).setMessage(R.string.pro_alert)
				.setPositiveButton(R.string.go_pro, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intents.startMarketAppActivity(activity, proPackage);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
