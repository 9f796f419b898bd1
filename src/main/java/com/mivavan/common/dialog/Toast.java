/*
 * Shows a short toast from a string resource; a null context shows nothing.
 */
package com.mivavan.common.dialog;

import android.content.Context;

public class Toast {
	public static void showToast(Context context, int msg) {
		if (context == null)
			return;
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}
}
