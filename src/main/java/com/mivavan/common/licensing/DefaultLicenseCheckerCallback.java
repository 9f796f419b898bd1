package com.mivavan.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

/**
 * Licensing callback tied to one activity. An unlicensed result shows a dialog, and every way out
 * of it finishes that activity.
 */
public class DefaultLicenseCheckerCallback implements LicenseCheckerCallback {

	Activity activity;

	public DefaultLicenseCheckerCallback(Activity act) {
		activity = act;
	}

	@Override
	public void allow() {
		// Only logs; the activity carries on.
		Log.e("licensing checker", "app is licensed");

	}

	@Override
	public void dontAllow() {
		if (activity.isFinishing()) {
			// Don't update UI if Activity is finishing.
			return;
		}
		Log.e("licensing checker", "app is NOT licensed");
		showDialog();
	}

	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
		if (activity.isFinishing()) {
			// Don't update UI if Activity is finishing.
			return;
		}
		// Errors are only logged: no dialog is shown and the activity keeps running.
		Log.e("licensing checker", "applicationError: " + errorCode);
	}

	/**
	 * Show dialog notify that app is unlicensed, will lead to market if user accepted.
	 * <p>
	 * Any answer or cancelling the dialog will {@link Activity#finish()}.
	 */
	protected void showDialog() {
		new AlertDialog.Builder(activity).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_body)
				.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the store page for this app's own package before finishing, so the
						// user lands there.
						Intents.startMarketAppActivity(activity, activity.getPackageName());
						activity.finish();
					}
				}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						activity.finish();
					}
				}).create().show();
	}

}
