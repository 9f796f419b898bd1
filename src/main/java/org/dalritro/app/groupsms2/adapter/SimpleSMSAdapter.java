/*
 * Passes row maps, their keys and row views straight to SimpleAdapter, which binds from[i]'s value
 * to the view with id to[i].
 */
package org.dalritro.app.groupsms2.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The home list's adapter: binds each row map's keys to the views of the row layout.
 */
public class SimpleSMSAdapter extends SimpleAdapter {

	public SimpleSMSAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
