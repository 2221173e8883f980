package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Locale;

/**
 * Lets the user pick a different file header for the selected mapping
 *
 */
public class ChangeMapping extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * correctly handling the back button press manually
	 */
	@Override
	public void onBackPressed() {
		// Back goes to MappingManipulator with CLEAR_TOP and then finishes, so this screen is not
		// left on the stack.
		Intent csvReaderIntent;
		csvReaderIntent = new Intent(ChangeMapping.this, MappingManipulator.class);
		csvReaderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(csvReaderIntent);
		this.finish();
	}

	/**
	 * Headers matching the search text, those starting with it first
	 */
	private Deque<String> matchingHeaders = new ArrayDeque<String>();
	/**
	 * contact items list
	 */
	private ListView contactItemsList;
	/**
	 * custom adapter
	 */
	private CustomRowAdapter customAdaptor;
	/**
	 * search box
	 */
	private EditText searchBox;
	/**
	 * Models the position of the item that was clicked
	 */
	private int mappedItemIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_mapping);
		contactItemsList = (ListView) findViewById(R.id.ContactitemsList);
		searchBox = (EditText) findViewById(R.id.SearchText);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The launching intent must carry SelectedMappingItemIndex, because the -1 default is
			// not a valid list index.
			mappedItemIndex = b.getInt("SelectedMappingItemIndex");
		}

		// Mappings are stored as "contactField~header", so "Phone~Mobile" gives "Phone" here.
		String contactItemData = ContactsImporter.getInstance().getMappedContactData().get(mappedItemIndex).split("~")[0];
		// set the title text view to reflect the available item that the fil sheet header
		// can be changed
		TextView titleText = (TextView) findViewById(R.id.changeMappingTileText);
		titleText.setText(getResources().getString(R.string.changeMapping) + " \"" + contactItemData + "\"");

		customAdaptor = new CustomRowAdapter(this, R.layout.list_item_layout_backward_arrow, R.id.text_list_item_change, -1, -1, ContactsImporter.getInstance()
				.getAvailableHeaders());
		contactItemsList.setAdapter(customAdaptor);
		contactItemsList.setOnItemClickListener(this);
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchString = searchBox.getText().toString();
				// The matches are rebuilt on every keystroke. Prefix matches go to the front in
				// reverse header order: headers [Phone, Home Phone, Phone2] with "pho" give
				// [Phone2, Phone, Home Phone].
				matchingHeaders.clear();
				for (String contactitem : ContactsImporter.getInstance().getAvailableHeaders()) {
					// Locale.US keeps the case folding independent of the device locale.
					String upperContactItem = contactitem.toUpperCase(Locale.US);
					String upperSearchString = searchString.toUpperCase(Locale.US);
					if (upperContactItem.contains(upperSearchString)) {
						// startswith check
						// contains
						if (upperContactItem.indexOf(upperSearchString) == 0)
							matchingHeaders.offerFirst(contactitem);
						else
							matchingHeaders.offerLast(contactitem);
					}
				}

				// The new adapter wraps a copy of the matches, not the shared list of available
				// headers.
				customAdaptor = new CustomRowAdapter(ChangeMapping.this, R.layout.list_item_layout_backward_arrow, R.id.text_list_item_change, -1, -1,
						new ArrayList<String>(matchingHeaders));
				contactItemsList.setAdapter(customAdaptor);

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// The item is read from the list's current adapter, so positions in a filtered list
		// resolve correctly.
		String selectedElement = (String) contactItemsList.getItemAtPosition(position);
		
		String[] tokenizedMapping = ContactsImporter.getInstance().getMappedContactData().get(mappedItemIndex).split("~");
		String contactItemData = tokenizedMapping[0];
		// EXCLUDE the currently selected item
		if (!selectedElement.equalsIgnoreCase("notes"))
			ContactsImporter.getInstance().getAvailableHeaders().remove(selectedElement);

			// INCLUDE the parameter which was replaced at the selected position
		if (!tokenizedMapping[1].equalsIgnoreCase("notes"))
			ContactsImporter.getInstance().getAvailableHeaders().add(tokenizedMapping[1]);
		StringBuilder updatedMappeditem = new StringBuilder();
		updatedMappeditem.append(contactItemData).append("~").append(selectedElement);
		// set the mapping for the selected mapped item
		ContactsImporter.getInstance().getMappedContactData().set(mappedItemIndex, updatedMappeditem.toString());

		// refresh the page
		Intent csvReaderIntent;
		csvReaderIntent = new Intent(ChangeMapping.this, MappingManipulator.class);
		csvReaderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		csvReaderIntent.putExtra("changed", true);
		startActivity(csvReaderIntent);
		this.finish();

	}

}
