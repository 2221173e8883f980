/*
 * Records in memory what the code under test writes to the contacts provider. Each insert is kept
 * in groups and answered with a uri ending in GROUP_ID. Each applyBatch adds one list of operation
 * values to contacts, with back references resolved as if the first raw contact got id 1. rows
 * filters one recorded contact by mime type. Query, getType, delete and update answer null or 0.
 */
package com.fenvinix.contactsimporter;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stands for the device's contacts provider in tests: records the groups inserted and each
 * contact's batch.
 */
public class RecordingContactsProvider extends ContentProvider {
	static final long GROUP_ID = 7;

	final List<ContentValues> groups = new ArrayList<ContentValues>();
	/** The values of each contact's operations, its data rows resolved against raw contact 1 */
	final List<List<ContentValues>> contacts = new ArrayList<List<ContentValues>>();

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
		// A single result for the raw contact inserted first, so a data row's back reference to
		// index 0 resolves to RawContacts.CONTENT_URI/1, that is raw contact id 1.
		ContentProviderResult[] rawContact = { new ContentProviderResult(ContentUris.withAppendedId(RawContacts.CONTENT_URI, 1)) };
		List<ContentValues> contact = new ArrayList<ContentValues>();
		// One batch becomes one entry in contacts, so a test counts contacts by counting batches.
		for (ContentProviderOperation operation : operations)
			contact.add(operation.resolveValueBackReferences(rawContact, 1));
		contacts.add(contact);
		// The caller gets an empty array, not one result per operation.
		return new ContentProviderResult[0];
	}

	/** The rows of the contact at index with that mime type */
	List<ContentValues> rows(int index, String mimeType) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// An index past the recorded batches makes contacts.get throw IndexOutOfBoundsException.
		// Objects.equals lets a null mimeType match rows that have no MIMETYPE.
		for (ContentValues values : contacts.get(index))
			if (Objects.equals(mimeType, values.getAsString(Data.MIMETYPE)))
				rows.add(values);
		return rows;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		groups.add(values);
		// For example, an insert at a groups uri returns that uri with 7 appended, which the
		// caller reads as the new group's id.
		return ContentUris.withAppendedId(uri, GROUP_ID);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
