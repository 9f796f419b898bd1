/*
 * Gives BaseAdapter its count and items from a list held by reference, leaving row drawing to
 * subclasses.
 */
package org.dalritro.app.groupsms2.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list. Subclasses draw the rows in getView.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {
	protected final Context context;
	/**
	 * The caller's list is kept as given, so later changes to it show in getCount and getItem.
	 */
	private final List<T> objects;

	public ArrayAdapter(Context context, List<T> objects) {
		this.context = context;
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a different item after the list is reordered or
		// shortened.
		return position;
	}
}
