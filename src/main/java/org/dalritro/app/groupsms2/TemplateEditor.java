/*
 * Edits one template: onCreate chooses edit or create from the intent action and, when editing,
 * loads title and body from the intent's uri, and onPause writes both fields back through the
 * content resolver. The uri field links the two: set by ACTION_EDIT or by the first insert, it
 * makes every later pause an update of the same row.
 */
package org.dalritro.app.groupsms2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.dalritro.app.groupsms2.SMSUtils.Templates;

/**
 * Edits one template. ACTION_INSERT on the templates directory starts an empty one, ACTION_EDIT on
 * a template's uri fills in that one; leaving the screen saves it through SMSUtilsProvider.
 */
public class TemplateEditor extends Activity {
	/**
	 * Indexes 1 and 2 of this projection are read in onCreate as title and body; reordering it
	 * changes which field gets which column.
	 */
	private static final String[] PROJECTION = new String[] { Templates._ID, Templates.TITLE,
			Templates.TEMPLATE };

	private Uri mUri;
	private EditText mTitle;
	private EditText mTemplate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_editor);
		mTitle = (EditText) findViewById(R.id.title);
		mTemplate = (EditText) findViewById(R.id.template);

		Intent intent = getIntent();
		if (Intent.ACTION_EDIT.equals(intent.getAction())) {
			mUri = intent.getData();
			setTitle(R.string.title_edit);
			// Only the first row of the result is used; a null cursor or an empty result leaves
			// both fields empty.
			Cursor cursor = getContentResolver().query(mUri, PROJECTION, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mTitle.setText(cursor.getString(1));
					mTemplate.setText(cursor.getString(2));
				}
				cursor.close();
			}
		} else {
			setTitle(R.string.title_create);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		String title = mTitle.getText().toString();
		String template = mTemplate.getText().toString();
		ContentValues values = new ContentValues();
		values.put(Templates.TITLE, title);
		values.put(Templates.TEMPLATE, template);
		// The modified time is rewritten on every pause, even when nothing was changed.
		values.put(Templates.MODIFIED_DATE, System.currentTimeMillis());
		// Once a row exists, each pause updates it; without one, a row is inserted only if title
		// or body has text, so backing out of an empty new template stores nothing.
		if (mUri != null) {
			getContentResolver().update(mUri, values, null, null);
		} else if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(template)) {
			// Keeping the returned uri makes the next pause update this row instead of inserting a
			// second copy.
			mUri = getContentResolver().insert(Templates.CONTENT_URI, values);
		}
	}
}
