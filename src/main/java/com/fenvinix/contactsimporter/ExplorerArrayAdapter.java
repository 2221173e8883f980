/*
 * Binds each ExplorerItem to a row of the layout given at construction, filling its icon and its
 * three text views. Rows the list offers for recycling are reused instead of inflated again.
 */
package com.fenvinix.contactsimporter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each entry of the file explorer with its icon, name, data and date.
 */
public class ExplorerArrayAdapter extends ArrayAdapter<ExplorerItem> {
	private final int layoutId;

	public ExplorerArrayAdapter(final Context context, final int layoutId, final List<ExplorerItem> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		// Inflated without attaching, because the list itself adds the returned row to the parent.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		// All four views are set on every call, so a recycled row shows nothing left from its
		// previous item.
		ExplorerItem item = getItem(position);
		((ImageView) row.findViewById(R.id.explorer_icon)).setImageResource(item.getImage());
		((TextView) row.findViewById(R.id.explorer_name)).setText(item.getName());
		((TextView) row.findViewById(R.id.explorer_data)).setText(item.getData());
		((TextView) row.findViewById(R.id.explorer_date)).setText(item.getDate());
		return row;
	}
}
