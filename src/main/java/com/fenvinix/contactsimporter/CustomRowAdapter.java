package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Array adapter used to represent the delete and edit button in a custom format
 *
 */
public class CustomRowAdapter extends ArrayAdapter<String> {
	/**
	 * View where the operation was introduced
	 */
	private Activity context;
	/**
	 * Items to be included in the custom array adapter view
	 */
	private ArrayList<String> items;
	/**
	 * Layout and widget ids of a row; -1 when the button is absent
	 */
	private int layoutId, deleteBtnId, textId, editId;
	
	/**
	 * Initialized the array adapter with the corresponding views
	 * @param context in which the operation was invoked
	 * @param layoutId where the operation was done
	 * @param textId textview id which corresponds to the view
	 * @param editId identifier used for the edit button
	 * @param deleteBtnId identifier used for the delete button
	 * @param items item to be iterated over
	 */
	CustomRowAdapter(final Activity context, 
			final int layoutId, 
			final int textId, 
			final int editId, 
			final int deleteBtnId, 
			final ArrayList<String> items) {
		// The same list is given to the super class and kept in items, so items.remove in the delete
		// handler changes what the adapter shows.
		super(context, layoutId, items);
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.textId = textId;
		this.editId = editId;
		this.deleteBtnId = deleteBtnId;

	}

	@Override
	public View getView(final int pos, final View convertView, final ViewGroup parent) {
		View row = convertView;
		// Listeners are attached only when a row is inflated. Recycled rows keep them and learn
		// their current mapping from the tags set below on every call.
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutId, null);

			if (editId != -1) {
				ImageButton btnEdit = (ImageButton) row.findViewById(editId);
				btnEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						String mappingString = (String) v.getTag();
						Intent changeMappingIntent = new Intent(context, ChangeMapping.class);
						changeMappingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The index is looked up by string value: the first equal mapping wins,
						// and -1 is passed if the value is absent.
						changeMappingIntent.putExtra("SelectedMappingItemIndex", ContactsImporter.getInstance().getMappedContactData().indexOf(mappingString));
						context.startActivity(changeMappingIntent);
						// The current activity is finished, so ChangeMapping's back handler has to
						// reopen MappingManipulator.
						context.finish();
					}
				});
			}

			if (deleteBtnId != -1) {
				ImageButton btnDelete = (ImageButton) row.findViewById(deleteBtnId);

				btnDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

						final String mappingString = (String) v.getTag();
						final String[] tokenizedMapping = mappingString.split("~");

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

						alertDialogBuilder.setTitle("Delete mapping for " + tokenizedMapping[0] + "?");

						alertDialogBuilder
						.setMessage("Click yes to delete the mapping and ignore the data field from the file!")
						.setCancelable(true)
						.setNegativeButton("No", null)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								// The header is returned to the pool unless it is Notes, matching
								// the rule in ChangeMapping.
								if (!tokenizedMapping[1].equalsIgnoreCase("Notes"))
									ContactsImporter.getInstance().getAvailableHeaders().add(tokenizedMapping[1]);
								// The index is taken before the row is removed from items.
								ContactsImporter.getInstance().getIgnoredFieldIndices()
								.add(ContactsImporter.getInstance().getMappedContactData().indexOf(mappingString));

								items.remove(mappingString);
								notifyDataSetChanged();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();

						alertDialog.show();

					}
				});
			}
		}

		TextView contactItemTextView = (TextView) row.findViewById(textId);

		// Tags are refreshed on every call because a recycled row may have shown another mapping.
		if (editId != -1) {
			ImageButton btnEdit = (ImageButton) row.findViewById(editId);
			btnEdit.setTag(items.get(pos));
		}

		if (deleteBtnId != -1) {
			ImageButton btnDelete = (ImageButton) row.findViewById(deleteBtnId);
			btnDelete.setTag(items.get(pos));
		}

		contactItemTextView.setText(items.get(pos));

		return row;
	}

}
