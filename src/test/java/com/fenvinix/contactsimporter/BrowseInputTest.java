/*
 * Drives BrowseInput and the file explorer it starts. It covers explorer navigation and listing,
 * handing the picked path back, the checks made before mapping, view intents and the ad banner.
 * The explorer test builds a temporary folder under /mnt and removes it after each test.
 */
package com.fenvinix.contactsimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

public class BrowseInputTest extends ScreenTest {
	/** A folder under /mnt/, where the file explorer starts */
	private File mounted;

	@After
	public void removeMounted() throws Exception {
		if (mounted != null)
			try (Stream<java.nio.file.Path> paths = Files.walk(mounted.toPath())) {
				// Deepest paths first, since File.delete cannot remove a folder that still has
				// entries.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	private static EditText fileField(Activity activity) {
		return (EditText) activity.findViewById(R.id.csv_filename);
	}

	@Test
	public void browsePicksCsvFromExplorer() throws Exception {
		mounted = Files.createTempDirectory(Paths.get("/mnt"), "explorer").toFile();
		for (String dir : new String[] { "beta", "Alpha" })
			new File(mounted, dir).mkdir();
		for (String name : new String[] { "C.csv", "b.csv", "notes.txt" })
			new File(mounted, name).createNewFile();

		BrowseInput browse = open(BrowseInput.class, new Intent());
		// Text already in the field shows that the picked path replaces it.
		fileField(browse).setText("old.csv");
		browse.findViewById(R.id.browseCvsFile).performClick();
		Intent explorerIntent = nextStarted(browse);
		FileExplorerDialog explorer = open(explorerIntent);
		ListView list = (ListView) explorer.findViewById(R.id.explorerList);
		// The temporary folder is found by name, since /mnt may hold other entries.
		int at = names(list).indexOf(mounted.getName());
		list.performItemClick(null, at, at);
		// ".." comes first, then folders, then CSV files, each group sorted ignoring case ("Alpha"
		// before "beta", "b.csv" before "C.csv"). notes.txt is not listed.
		assertEquals(Arrays.asList("..", "Alpha", "beta", "b.csv", "C.csv"), names(list));

		// ".." goes up to /mnt, where the temporary folder shows again.
		list.performItemClick(null, 0, 0);
		assertTrue(names(list).contains(mounted.getName()));
		list.performItemClick(null, names(list).indexOf(mounted.getName()), 0);
		// Position 3 is b.csv, which ends the explorer with an OK result.
		list.performItemClick(null, 3, 3);
		ShadowActivity shadowExplorer = shadowOf(explorer);
		assertEquals(Activity.RESULT_OK, shadowExplorer.getResultCode());
		// The explorer's result is handed to BrowseInput by hand, as Robolectric does not route it
		// between the activities.
		shadowOf(browse).receiveResult(explorerIntent, Activity.RESULT_OK, shadowExplorer.getResultIntent());
		assertEquals(mounted.getPath() + "/b.csv", fileField(browse).getText().toString());

		FileExplorerDialog cancelled = open(explorerIntent);
		cancelled.findViewById(R.id.fileCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// A cancelled pick leaves the earlier path in the field.
		shadowOf(browse).receiveResult(explorerIntent, Activity.RESULT_CANCELED, null);
		assertEquals(mounted.getPath() + "/b.csv", fileField(browse).getText().toString());
	}

	private static java.util.List<String> names(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((ExplorerItem) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void importChecksTheFileBeforeMapping() throws Exception {
		BrowseInput browse = open(BrowseInput.class, new Intent());
		browse.findViewById(R.id.importFile).performClick();
		// The checks run in turn: empty field, file not found, then a parse failure.
		assertEquals(browse.getString(R.string.error_file_location_empty), alertMessage());

		fileField(browse).setText(new File(folder.getRoot(), "missing.csv").getPath());
		browse.findViewById(R.id.importFile).performClick();
		assertEquals(browse.getString(R.string.error_verify_file_location), alertMessage());

		// The quote opened before Ann is never closed, so the file is refused and the mapping
		// screen is not started.
		fileField(browse).setText(csv("First Name,Last Name\n\"Ann,Lee\n").getPath());
		browse.findViewById(R.id.importFile).performClick();
		assertEquals(browse.getString(R.string.error_file_formatting), alertMessage());
		assertNull(nextStarted(browse));

		// Two data rows under one header line give a count of 2.
		fileField(browse).setText(csv("First Name,Last Name\nAnn,Lee\nBob,Ray\n").getPath());
		browse.findViewById(R.id.importFile).performClick();
		assertEquals("MappingManipulator", startedScreen(browse));
		assertEquals(2, ContactsImporter.getInstance().getContactsCount());
	}

	@Test
	public void viewActionFillsCsvPathOrWarns() {
		BrowseInput viewed = open(BrowseInput.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/contacts.csv"))));
		assertEquals("/sdcard/contacts.csv", fileField(viewed).getText().toString());

		// A file that does not end in .csv is refused with an alert naming it, and the field stays
		// empty.
		BrowseInput refused = open(BrowseInput.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/contacts.txt"))));
		assertEquals("contacts.txt " + refused.getString(R.string.invalid_file_name), alertMessage());
		assertEquals("", fileField(refused).getText().toString());
	}

	@Test
	public void unpaidUserSeesAdBanner() {
		// With no purchase recorded, the ad layout holds exactly one AdView.
		BrowseInput browse = open(BrowseInput.class, new Intent());
		LinearLayout adLayout = (LinearLayout) browse.findViewById(R.id.adLayout);
		assertEquals(1, adLayout.getChildCount());
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
	}
}
