package org.dalritro.app.groupsms2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Answers the launcher's create-shortcut request with a shortcut that opens SendActivity.
 */
public class LauncherShortcuts extends Activity {
	private static final String TARGET_CLASS = SendActivity.class.getName();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// figure out what action we're trying to take
		Intent intent = getIntent();
		String action = intent.getAction();

		// The activity finishes only after answering a create-shortcut request; any other launch
		// leaves it open.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			setupShortcut();
			finish();
		}
	}

	/**
	 * Set up the shortcut intent and return it as the result.
	 */
	private void setupShortcut() {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

		// the shortcut opens the send screen
		shortcutIntent.setClassName(this, TARGET_CLASS);
		shortcutIntent.putExtra("shortcutes", true);

		// This outer intent is the result the launcher reads. It carries the inner launch intent,
		// the label and the icon.
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.send_shortcuts));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                this, R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// send back the shortcut intent
		setResult(RESULT_OK, intent);
	}

}
