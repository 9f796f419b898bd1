/*
 * Shows a raw HTML resource full screen in a WebView: the static helpers put the resource id, and
 * for the change log a flag, into an explicit intent, and onCreate reads those extras back to load
 * the page.
 */
package com.mivavan.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows a raw HTML resource (help, change log) in a WebView.
 */
public class HtmlViewerActivity extends Activity {
	/**
	 * Extra keys shared by the static starters and onCreate; a starter and onCreate must use the
	 * same key, or onCreate falls back to id 0 or no change-log title.
	 */
	public static final String EXTRA_RAW_ID = "com.mivavan.common.raw_id";
	public static final String EXTRA_CHANGE_LOG = "com.mivavan.common.change_log";

	public static void showActivity(Context context, int rawId) {
		Intent intent = new Intent(context, HtmlViewerActivity.class);
		intent.putExtra(EXTRA_RAW_ID, rawId);
		context.startActivity(intent);
	}

	/**
	 * Shows the change log. The third argument of the callers is not needed to show it.
	 */
	public static void showAsChangeLogActivity(Activity activity, int rawId, int unused) {
		Intent intent = new Intent(activity, HtmlViewerActivity.class);
		intent.putExtra(EXTRA_RAW_ID, rawId);
		intent.putExtra(EXTRA_CHANGE_LOG, true);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the change-log starter sets this flag, so pages opened through showActivity keep
		// the activity's default title.
		if (getIntent().getBooleanExtra(EXTRA_CHANGE_LOG, false))
			setTitle("Change log");
		WebView webView = new WebView(this);
		setContentView(webView);
		// The whole page is passed as a string with no base URL, so it is loaded from memory
		// rather than from a file path.
		webView.loadDataWithBaseURL(null, readRaw(getIntent().getIntExtra(EXTRA_RAW_ID, 0)),
				"text/html", "utf-8", null);
	}

	private String readRaw(int rawId) {
		try (InputStream in = getResources().openRawResource(rawId);
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter matches only at the start of input, so next() returns the entire
			// stream as one token; an empty resource has no token and gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		} catch (IOException e) {
			return "";
		}
	}
}
