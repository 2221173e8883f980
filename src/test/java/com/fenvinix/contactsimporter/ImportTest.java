/*
 * Runs whole imports through the mapping screen, GroupManager and the recording contacts provider.
 * It checks the rows written for each field, group membership, the result screen, and the
 * free-tier limit with and without a purchase.
 */
package com.fenvinix.contactsimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

public class ImportTest extends ScreenTest {
	/** Maps the file as read, deletes the rows asked, and opens GroupManager from Next */
	private GroupManager openGroupManager(String csv, int... deletedRows) throws Exception {
		MappingManipulator mapping = openMapping(csv(csv));
		for (int position : deletedRows) {
			clickRow(mapping, position, R.id.btnDelete);
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		mapping.findViewById(R.id.button_next).performClick();
		return open(nextStarted(mapping));
	}

	private static void clickImport(GroupManager group) {
		group.findViewById(R.id.button_group_manager_import).performClick();
		idle();
	}

	/** The column of the one row of that mime type of the contact at index */
	private String value(int contact, String mimeType, String column) {
		List<ContentValues> rows = contactsProvider.rows(contact, mimeType);
		assertEquals(1, rows.size());
		return rows.get(0).getAsString(column);
	}

	@Test
	public void importsIntoNamedGroup() throws Exception {
		// Nickname and Birthday match no field and map to Notes. Deleting position 7 drops the
		// Birthday column, so its dates never reach the provider.
		GroupManager group = openGroupManager("First Name,Last Name,Mobile Phone,E-mail Address,Company,Job Title,Nickname,Birthday\n"
				+ "Ann,Lee,555-0101,ann@example.com,Acme,Engineer,Annie,1990-01-01\n" + "Bob,Ray,555-0102,,Initech,,Bobby,1985-05-05\n", 7);
		((EditText) group.findViewById(R.id.text_group_manager_groupname)).setText("Friends");
		clickImport(group);

		assertEquals(1, contactsProvider.groups.size());
		assertEquals("Friends", contactsProvider.groups.get(0).getAsString(ContactsContract.Groups.TITLE));
		assertEquals(2, contactsProvider.contacts.size());
		assertEquals("Ann", value(0, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
		assertEquals("Lee", value(0, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
		assertEquals("555-0101", value(0, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(String.valueOf(Phone.TYPE_MOBILE), value(0, Phone.CONTENT_ITEM_TYPE, Phone.TYPE));
		assertEquals("ann@example.com", value(0, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
		assertEquals("Acme", value(0, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
		assertEquals("Engineer", value(0, Organization.CONTENT_ITEM_TYPE, Organization.TITLE));
		assertEquals("Nickname: Annie", value(0, Note.CONTENT_ITEM_TYPE, Note.NOTE));
		assertEquals("Initech", value(1, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
		// Bob's empty e-mail value writes no e-mail row.
		assertTrue(contactsProvider.rows(1, Email.CONTENT_ITEM_TYPE).isEmpty());
		assertFalse(contactsProvider.contacts.toString().matches("(?s).*(1990-01-01|1985-05-05).*"));
		// Each contact gets exactly one membership row, pointing at the group the recorder
		// created.
		for (int contact = 0; contact < 2; contact++) {
			assertEquals(1, contactsProvider.rows(contact, null).size());
			assertEquals(String.valueOf(RecordingContactsProvider.GROUP_ID),
					value(contact, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));
		}

		DisplayResult result = open(nextStarted(group));
		String shown = ((TextView) result.findViewById(R.id.text_import_result)).getText().toString();
		assertTrue(shown, shown.contains("2") && shown.contains("Friends"));
	}

	@Test
	public void freeTierNeedsPurchaseForTheRest() throws Exception {
		// 51 rows, one more than the free tier allows.
		StringBuilder csv = new StringBuilder("First Name\n");
		for (int i = 0; i < 51; i++)
			csv.append("Contact ").append(i).append('\n');
		GroupManager group = openGroupManager(csv.toString());

		clickImport(group);
		// The purchase prompt names the free count, 50, and the total, 51.
		assertEquals(String.format(group.getString(R.string.purchase_message), 50, 51), alertMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// The purchase fails in the test, and nothing is imported.
		assertTrue(alertMessage().startsWith("Error purchasing"));
		assertEquals(0, contactsProvider.contacts.size());

		clickImport(group);
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Declining imports the first 50 rows on the free tier.
		assertEquals(50, contactsProvider.contacts.size());

		ContactsImporter.getInstance().setPremiumBought(true);
		GroupManager premium = open(GroupManager.class, new Intent());
		clickImport(premium);
		// Once premium is set, all 51 rows are imported again on top of the earlier 50, giving
		// 101, since nothing removes duplicates.
		assertEquals(101, contactsProvider.contacts.size());
		assertEquals("DisplayResult", startedScreen(premium));
	}
}
