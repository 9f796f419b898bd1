/*
 * Runs "send from file": it opens a file picker once, then forwards the chosen path to SendCSVFile
 * and closes itself either way.
 */
package org.dalritro.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivavan.common.activity.FilePickerActivity;

import org.dalritro.csv.SendCSVFile;

/**
 * "Send from file": lets the user pick a file, then hands its path to SendCSVFile.
 */
public class FileBrowser2 extends Activity {
	private static final int PICK_FILE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the activity was recreated with the picker already open, so it is
		// not started a second time.
		if (savedInstanceState == null)
			FilePickerActivity.startFilePickerActivityForResult(this, PICK_FILE, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, SendCSVFile.class);
			// The path goes in as a String under EXTRA_STREAM, not as a Uri.
			intent.putExtra(Intent.EXTRA_STREAM,
					data.getStringExtra(FilePickerActivity.EXTRA_SELECTED_FILE));
			startActivity(intent);
		}
		// Finishing on every result, cancel included, keeps this empty screen from staying on the
		// back stack.
		finish();
	}
}
