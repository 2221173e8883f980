/*
 * Shows the outcome of the last import, taking the imported count and group title from the shared
 * ContactsImporter instance rather than from its intent.
 */
package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tells how many contacts were imported and into which group.
 */
public class DisplayResult extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_result);
		ContactsImporter importer = ContactsImporter.getInstance();
		TextView resultText = (TextView) findViewById(R.id.text_import_result);
		resultText.setText(getString(R.string.import_result, importer.getImportedContactsCount(), importer.getGroupTitle()));
	}
}
