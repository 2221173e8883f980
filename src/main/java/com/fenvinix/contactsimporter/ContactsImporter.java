/*
 * Holds, in one instance for the whole process, the state the import screens share and the import
 * itself. readFileIntoString parses a CSV file into a header list and rows padded to its width;
 * mapContactsDataToAndroidFields pairs each column with a contact field; ImportContacts turns each
 * row into one batch of content provider inserts. Calls must run in that order, after init has set
 * the context. The mapping, available-field and ignored-column lists are handed out as the live
 * objects, so edits made through the getters decide what the next import writes.
 */
package com.fenvinix.contactsimporter;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds what the screens share: the rows of the CSV file read, how its columns map onto Android
 * contact fields, and the import of the rows into a named contact group.
 */
public class ContactsImporter {

	/**
	 * Created eagerly. init resets only the per-file state, so groupTitle, premiumBought and
	 * startedFromMain carry over from one file to the next.
	 */
	private static final ContactsImporter instance = new ContactsImporter();

	/**
	 * Rows the free tier imports.
	 */
	private static final int FREE_CONTACTS_LIMIT = 50;

	/**
	 * The billing public key of the app's store listing goes here; there is none in this source.
	 */
	private static final String BILLING_PUBLIC_KEY = "";

	/**
	 * The fallback field for any header that names no field. Unlike the other fields it is never
	 * taken out of availableHeaders, so any number of columns can map to it.
	 */
	private static final String NOTES = "Notes";

	/**
	 * The Android contact fields a column can map onto, each one a thing the import writes.
	 */
	private static final List<String> ANDROID_FIELDS = Arrays.asList("Title", "First Name", "Middle Name", "Last Name", "Suffix",
			"Mobile Phone", "Home Phone", "Business Phone", "Business Fax", "Other Phone", "E-mail Address", "E-mail 2 Address",
			"Company", "Department", "Job Title", "Office Location", "Web Page", NOTES);

	/**
	 * Null until init runs; ImportContacts reads its content resolver, so importing before init
	 * throws a NullPointerException.
	 */
	private Context context;
	/**
	 * Every row has exactly headers.size() entries, so row.get(i) is valid for each column index
	 * i.
	 */
	private List<String> headers = new ArrayList<String>();
	private List<List<String>> rows = new ArrayList<List<String>>();
	/**
	 * One "column header~Android field" entry per column, in column order
	 */
	private ArrayList<String> mappedContactData = new ArrayList<String>();
	/**
	 * Fields no column has taken yet, rebuilt by each mapping pass.
	 */
	private ArrayList<String> availableHeaders = new ArrayList<String>();
	/**
	 * Column indices that contactOperations skips, compared against the column position i.
	 */
	private ArrayList<Integer> ignoredFieldIndices = new ArrayList<Integer>();
	/**
	 * An empty title means no group is inserted and no membership rows are written. init does not
	 * clear it.
	 */
	private String groupTitle = "";
	/**
	 * Raised after each batch that is applied, so if a batch throws it holds the number of rows
	 * already written.
	 */
	private int importedContactsCount;
	private boolean premiumBought;
	private boolean startedFromMain;

	private ContactsImporter() {
	}

	public static ContactsImporter getInstance() {
		return instance;
	}

	/**
	 * Keeps the context and drops what the previous file left.
	 */
	public void init(Context context) {
		this.context = context;
		// Fresh lists replace the old ones rather than clearing them, so lists obtained earlier
		// from the getters no longer track the importer.
		headers = new ArrayList<String>();
		rows = new ArrayList<List<String>>();
		mappedContactData = new ArrayList<String>();
		availableHeaders = new ArrayList<String>();
		ignoredFieldIndices = new ArrayList<Integer>();
		importedContactsCount = 0;
	}

	/**
	 * Reads the file and parses it as CSV, its first line holding the column headers.
	 * @throws Exception when there is no header line, a quote is never closed or a row has more
	 * fields than the header
	 */
	public void readFileIntoString(File file) throws Exception {
		// The whole file is decoded as UTF-8 into memory before parsing.
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		List<CSVRecord> records;
		// The default format splits on commas, keeps commas and line breaks inside double quotes,
		// turns a doubled quote into one, and skips blank lines. Any parse error, such as an
		// unclosed quote, is rethrown with the file name.
		try (CSVParser parser = CSVParser.parse(content, CSVFormat.DEFAULT)) {
			records = parser.getRecords();
		} catch (Exception e) {
			throw new Exception("Malformed CSV file " + file.getName(), e);
		}
		// An empty file gives no records at all.
		if (records.isEmpty())
			throw new Exception("No header line in " + file.getName());
		// The header's field count fixes the width of every row.
		List<String> fileHeaders = records.get(0).toList();
		List<List<String>> fileRows = new ArrayList<List<String>>();
		for (CSVRecord record : records.subList(1, records.size())) {
			// Example: with headers "First Name,Last Name", the row "Ann,Lee,extra" has 3 fields
			// against 2 and is refused.
			if (record.size() > fileHeaders.size())
				throw new Exception("Row " + record.getRecordNumber() + " has more fields than the header");
			List<String> row = new ArrayList<String>(record.toList());
			// Short rows are padded with empty strings; "Bob" under three headers becomes ["Bob",
			// "", ""], and contactOperations skips the empty values.
			while (row.size() < fileHeaders.size())
				row.add("");
			fileRows.add(row);
		}
		// Assigned only after the whole file has passed, so a refused file leaves the previous
		// headers and rows in place.
		headers = fileHeaders;
		rows = fileRows;
	}

	/**
	 * Maps each column onto the Android field named as its header, else onto Notes, and clears the
	 * ignored columns.
	 */
	public void mapContactsDataToAndroidFields() {
		// A copy is needed because Arrays.asList returns a fixed-size list whose remove throws,
		// and because ANDROID_FIELDS must stay whole for later passes.
		availableHeaders = new ArrayList<String>(ANDROID_FIELDS);
		mappedContactData = new ArrayList<String>();
		ignoredFieldIndices = new ArrayList<Integer>();
		for (String header : headers) {
			String field = NOTES;
			// Matches ignore case. A field is removed once taken, so a second column with the same
			// header falls to Notes: "First Name" then "first name" gives "first name~Notes".
			for (String available : availableHeaders) {
				if (available.equalsIgnoreCase(header)) {
					field = available;
					break;
				}
			}
			if (!field.equals(NOTES))
				availableHeaders.remove(field);
			// Keeps the header as written in the file and the field in its canonical spelling.
			mappedContactData.add(header + "~" + field);
		}
	}

	/**
	 * Writes the rows as contacts, each in one batch, into the group of the title set, which is
	 * inserted first when the title is not empty.
	 */
	public void ImportContacts(ProgressDialog pDialog, boolean bUseFreeTier) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		long groupId = -1;
		// Each call with a non-empty title inserts a new group row before any contact. If a later
		// batch fails, the group stays.
		if (!groupTitle.isEmpty()) {
			ContentValues group = new ContentValues();
			group.put(ContactsContract.Groups.TITLE, groupTitle);
			Uri groupUri = resolver.insert(ContactsContract.Groups.CONTENT_URI, group);
			// The id at the end of the returned URI becomes the membership target; -1 stays the
			// marker for no group.
			groupId = ContentUris.parseId(groupUri);
		}
		// Example: 51 rows on the free tier gives min(51, 50) = 50.
		int count = bUseFreeTier ? getAvailableFreeContactsCount() : getContactsCount();
		importedContactsCount = 0;
		// Always the first count rows, in file order.
		for (List<String> row : rows.subList(0, count)) {
			// One batch per row, so a failure throws out of the loop and leaves the earlier
			// contacts written.
			resolver.applyBatch(ContactsContract.AUTHORITY, contactOperations(row, groupId));
			importedContactsCount++;
			// A null dialog is allowed; the count is still kept.
			if (pDialog != null)
				pDialog.incrementProgressBy(1);
		}
	}

	private ArrayList<ContentProviderOperation> contactOperations(List<String> row, long groupId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Must stay at index 0, because every data row takes its raw contact id by back reference
		// to result 0. It is inserted with null account type and name.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// All name parts are gathered here so that each contact gets at most one StructuredName
		// row.
		ContentValues name = new ContentValues();
		ContactOrganization organization = null;
		StringBuilder notes = new StringBuilder();
		for (int i = 0; i < mappedContactData.size(); i++) {
			// Trimmed first, so a value of only spaces counts as empty.
			String value = row.get(i).trim();
			// Ignored columns and empty values write nothing.
			if (ignoredFieldIndices.contains(i) || value.isEmpty())
				continue;
			String mapping = mappedContactData.get(i);
			// Uses the last '~', so a header that itself contains '~' still yields the field:
			// "a~b~Notes" gives "Notes".
			String field = mapping.substring(mapping.lastIndexOf('~') + 1);
			if (field.equals("Title"))
				name.put(StructuredName.PREFIX, value);
			else if (field.equals("First Name"))
				name.put(StructuredName.GIVEN_NAME, value);
			else if (field.equals("Middle Name"))
				name.put(StructuredName.MIDDLE_NAME, value);
			else if (field.equals("Last Name"))
				name.put(StructuredName.FAMILY_NAME, value);
			else if (field.equals("Suffix"))
				name.put(StructuredName.SUFFIX, value);
			else if (field.equals("Mobile Phone"))
				ops.add(phone(value, Phone.TYPE_MOBILE));
			else if (field.equals("Home Phone"))
				ops.add(phone(value, Phone.TYPE_HOME));
			else if (field.equals("Business Phone"))
				ops.add(phone(value, Phone.TYPE_WORK));
			else if (field.equals("Business Fax"))
				ops.add(phone(value, Phone.TYPE_FAX_WORK));
			else if (field.equals("Other Phone"))
				ops.add(phone(value, Phone.TYPE_OTHER));
			else if (field.equals("E-mail Address") || field.equals("E-mail 2 Address"))
				ops.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, value).build());
			else if (field.equals("Web Page"))
				ops.add(data(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, value).build());
			else if (field.equals(NOTES))
				notes.append(headers.get(i)).append(": ").append(value).append('\n');
			else {
				// Company, Department, Job Title and Office Location reach this branch. The
				// organization is created on the first of them and typed as work.
				if (organization == null) {
					organization = new ContactOrganization();
					organization.setOrgType(Organization.TYPE_WORK);
				}
				if (field.equals("Company"))
					organization.setCompanyName(value);
				else if (field.equals("Department"))
					organization.setDepartment(value);
				else if (field.equals("Job Title"))
					organization.setJobTitle(value);
				else if (field.equals("Office Location"))
					organization.setCompanyLocation(value);
			}
		}
		// Written only when at least one name part was set.
		if (name.size() > 0)
			ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValues(name).build());
		// One organization row per contact; parts the row did not supply are written as null.
		if (organization != null)
			ops.add(data(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, organization.getCompanyName())
					.withValue(Organization.DEPARTMENT, organization.getDepartment()).withValue(Organization.TITLE, organization.getJobTitle())
					.withValue(Organization.OFFICE_LOCATION, organization.getCompanyLocation())
					.withValue(Organization.TYPE, organization.getOrgType()).build());
		// Each Notes column adds a "header: value" line, e.g. "Nickname: Annie". trim drops the
		// final line break.
		if (notes.length() > 0)
			ops.add(data(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, notes.toString().trim()).build());
		// Added last, pointing the contact at the group inserted by ImportContacts.
		if (groupId != -1)
			ops.add(data(GroupMembership.CONTENT_ITEM_TYPE).withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
		return ops;
	}

	/**
	 * The number is stored as given, with the phone type constant passed in.
	 */
	private ContentProviderOperation phone(String number, int type) {
		return data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, type).build();
	}

	/**
	 * A data row of the given kind for the raw contact inserted first in the batch
	 */
	private ContentProviderOperation.Builder data(String mimeType) {
		// Back reference 0 fills the raw contact id from the result of the batch's first operation
		// when the batch is applied.
		return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType);
	}

	/**
	 * The live list; changes made through it are used by the next import until a mapping pass or
	 * init replaces it.
	 */
	public ArrayList<String> getMappedContactData() {
		return mappedContactData;
	}

	public ArrayList<String> getAvailableHeaders() {
		return availableHeaders;
	}

	public ArrayList<Integer> getIgnoredFieldIndices() {
		return ignoredFieldIndices;
	}

	public int getContactsCount() {
		return rows.size();
	}

	/**
	 * Example: 120 rows gives 50; 30 rows gives 30.
	 */
	public int getAvailableFreeContactsCount() {
		return Math.min(rows.size(), FREE_CONTACTS_LIMIT);
	}

	/**
	 * Exactly 50 rows still fits the free tier; 51 does not.
	 */
	public boolean isNeedsPremium() {
		return rows.size() > FREE_CONTACTS_LIMIT;
	}

	public boolean isPremiumBought() {
		return premiumBought;
	}

	public void setPremiumBought(boolean premiumBought) {
		this.premiumBought = premiumBought;
	}

	public String getChewingGumPacket() {
		return BILLING_PUBLIC_KEY;
	}

	public boolean isStartedFromMain() {
		return startedFromMain;
	}

	public void setStartedFromMain(boolean startedFromMain) {
		this.startedFromMain = startedFromMain;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	/**
	 * The count set by the last ImportContacts call.
	 */
	public int getImportedContactsCount() {
		return importedContactsCount;
	}
}
