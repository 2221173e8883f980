/*
 * Checks which screen each back press starts. The target of the mapping and group screens depends
 * on where the flow began, which the shared importer keeps, so the order in which screens are
 * opened matters.
 */
package com.fenvinix.contactsimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

public class BackTest extends ScreenTest {
	@Test
	public void explorerBackOpensBrowseAndFtpBackOpensMain() {
		// The file explorer goes back to BrowseInput; the FTP screen goes back to the launcher.
		FileExplorerDialog explorer = open(FileExplorerDialog.class, new Intent());
		explorer.onBackPressed();
		assertEquals("BrowseInput", startedScreen(explorer));

		FtpInput ftp = open(FtpInput.class, new Intent());
		ftp.onBackPressed();
		assertEquals("MainActivity", startedScreen(ftp));
	}

	@Test
	public void changeMappingBackOpensMapping() throws Exception {
		MappingManipulator mapping = openMapping(csv("First Name\nAnn\n"));
		// The edit button on row 0 opens ChangeMapping.
		clickRow(mapping, 0, R.id.btnEditForward);
		ChangeMapping change = open(nextStarted(mapping));
		change.onBackPressed();
		assertEquals("MappingManipulator", startedScreen(change));
		// ChangeMapping also closes itself on back.
		assertTrue(change.isFinishing());
	}

	@Test
	public void mappingAndGroupGoBackWhereTheFlowStarted() throws Exception {
		// Opening the launcher marks the flow as started from MainActivity.
		open(MainActivity.class, new Intent());
		MappingManipulator mapping = openMapping(csv("First Name\nAnn\n"));
		mapping.onBackPressed();
		assertEquals("MainActivity", startedScreen(mapping));
		GroupManager group = open(GroupManager.class, new Intent());
		group.onBackPressed();
		assertEquals("MainActivity", startedScreen(group));

		// After BrowseInput is opened with a view intent, the same two screens go back to
		// BrowseInput instead.
		open(BrowseInput.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/contacts.csv")));
		mapping = open(MappingManipulator.class, new Intent());
		mapping.onBackPressed();
		assertEquals("BrowseInput", startedScreen(mapping));
		group = open(GroupManager.class, new Intent());
		group.onBackPressed();
		assertEquals("BrowseInput", startedScreen(group));
	}
}
