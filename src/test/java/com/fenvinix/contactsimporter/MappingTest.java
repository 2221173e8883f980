/*
 * Tests the mapping screens: the list that pairs each header with its field, deleting a column
 * after a confirmation, and picking a new field for a column through a filtered list.
 */
package com.fenvinix.contactsimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class MappingTest extends ScreenTest {
	/**
	 * Traced: "First Name" is matched, "Nickname" falls to Notes, "Mobile Phone" is matched, and
	 * "first name" falls to Notes because First Name is already taken.
	 */
	private static final String CSV = "First Name,Nickname,Mobile Phone,first name\nAnn,Annie,555-0101,Lee\n";

	private static ListView mappingList(MappingManipulator mapping) {
		return (ListView) mapping.findViewById(R.id.list_mapping);
	}

	@Test
	public void reviewListsHeaderAndField() throws Exception {
		MappingManipulator mapping = openMapping(csv(CSV));
		assertEquals(Arrays.asList("First Name~First Name", "Nickname~Notes", "Mobile Phone~Mobile Phone", "first name~Notes"),
				listed(mappingList(mapping)));
	}

	@Test
	public void deleteAsksThenIgnoresColumn() throws Exception {
		MappingManipulator mapping = openMapping(csv(CSV));
		ContactsImporter importer = ContactsImporter.getInstance();
		clickRow(mapping, 2, R.id.btnDelete);
		// Answering no keeps all four rows and ignores nothing.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4, mappingList(mapping).getAdapter().getCount());
		assertTrue(importer.getIgnoredFieldIndices().isEmpty());

		clickRow(mapping, 2, R.id.btnDelete);
		answer(AlertDialog.BUTTON_POSITIVE);
		clickRow(mapping, 1, R.id.btnDelete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("First Name~First Name", "first name~Notes"), listed(mappingList(mapping)));
		// Indices are recorded in click order as column positions; the deleted Mobile Phone field
		// becomes available again.
		assertEquals(Arrays.asList(2, 1), importer.getIgnoredFieldIndices());
		assertTrue(importer.getAvailableHeaders().contains("Mobile Phone"));
		// Deleting a Notes column does not add a second Notes entry.
		assertEquals(1, importer.getAvailableHeaders().stream().filter("Notes"::equals).count());
	}

	@Test
	public void changeMapsColumnToPickedField() throws Exception {
		MappingManipulator mapping = openMapping(csv(CSV));
		clickRow(mapping, 2, R.id.btnEditForward);
		ChangeMapping change = open(nextStarted(mapping));
		assertEquals(change.getString(R.string.changeMapping) + " \"Mobile Phone\"",
				((TextView) change.findViewById(R.id.changeMappingTileText)).getText().toString());
		ListView fields = (ListView) change.findViewById(R.id.ContactitemsList);
		assertEquals(ContactsImporter.getInstance().getAvailableHeaders(), listed(fields));

		((EditText) change.findViewById(R.id.SearchText)).setText("ti");
		assertEquals(Arrays.asList("Title", "Job Title", "Office Location"), listed(fields));
		fields.performItemClick(null, 1, 1);

		ContactsImporter importer = ContactsImporter.getInstance();
		// The field the column held goes back to the list, and the field it takes leaves it.
		assertTrue(importer.getAvailableHeaders().contains("Mobile Phone"));
		assertFalse(importer.getAvailableHeaders().contains("Job Title"));
		Intent back = nextStarted(change);
		assertTrue(back.getBooleanExtra("changed", false));
		MappingManipulator changed = open(back);
		// Row 2 keeps its header and now shows the picked field.
		assertEquals("Mobile Phone~Job Title", listed(mappingList(changed)).get(2));
	}
}
