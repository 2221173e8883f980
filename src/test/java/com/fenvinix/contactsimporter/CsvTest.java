/*
 * Exercises the CSV parsing rules end to end, from reading a file through to the contacts recorded
 * by the provider, and checks that malformed files are refused.
 */
package com.fenvinix.contactsimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CsvTest extends ScreenTest {
	/**
	 * The shared instance, so state from earlier tests remains unless init clears it.
	 */
	private ContactsImporter importer = ContactsImporter.getInstance();

	@Test
	public void quotedFieldsBlankLinesAndShortRows() throws Exception {
		importer.init(RuntimeEnvironment.getApplication());
		// The blank line is skipped. The comma and the doubled quotes inside quotes survive as
		// "Lee, Ann" and a single quote, the quoted line break stays, and "Bob" is padded so that
		// he gets no phone row.
		importer.readFileIntoString(csv("First Name,Notes,Mobile Phone\n\n\"Lee, Ann\",\"said \"\"hi\"\"\ntwice\",555\nBob\n"));
		importer.mapContactsDataToAndroidFields();
		importer.setGroupTitle("");
		importer.ImportContacts(null, false);

		assertEquals(2, contactsProvider.contacts.size());
		assertEquals("Lee, Ann", contactsProvider.rows(0, StructuredName.CONTENT_ITEM_TYPE).get(0).getAsString(StructuredName.GIVEN_NAME));
		// The Notes column maps to Notes, so its line is prefixed with its own header.
		assertEquals("Notes: said \"hi\"\ntwice", contactsProvider.rows(0, Note.CONTENT_ITEM_TYPE).get(0).getAsString(Note.NOTE));
		assertEquals("Bob", contactsProvider.rows(1, StructuredName.CONTENT_ITEM_TYPE).get(0).getAsString(StructuredName.GIVEN_NAME));
		assertTrue(contactsProvider.rows(1, Phone.CONTENT_ITEM_TYPE).isEmpty());
		assertTrue(contactsProvider.groups.isEmpty());
	}

	@Test
	public void emptyFileUnclosedQuoteAndLongRowAreRefused() throws Exception {
		// Each input fails a different check: no header line, a quote never closed, and three
		// fields under two headers.
		for (String text : new String[] { "", "First Name\n\"Ann\n", "First Name,Last Name\nAnn,Lee,extra\n" }) {
			try {
				importer.readFileIntoString(csv(text));
				fail("read: " + text);
			} catch (Exception expected) {
			}
		}
	}
}
