/*
 * Base for tests that drive the app's activities under Robolectric. Before each test it resets two
 * importer flags, makes async tasks run on the calling thread and registers a fresh
 * RecordingContactsProvider under the contacts authority. The helpers open an activity by class or
 * from the intent another screen started, and drain the main looper after each step. They also
 * read back started screens, dialog messages and list items. openMapping chains them: it types a
 * file path into BrowseInput, clicks import and opens the screen that the click started.
 */
package com.fenvinix.contactsimporter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the real screens under Robolectric, the background tasks run in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The import screen of the last openMapping, whose context the importer keeps */
	protected BrowseInput browse;
	protected RecordingContactsProvider contactsProvider;

	@Before
	public void freshProcess() {
		// Both flags are set on getInstance's object before every test, so a value left by an
		// earlier test does not carry into the next.
		ContactsImporter.getInstance().setPremiumBought(false);
		ContactsImporter.getInstance().setStartedFromMain(false);
		// Runnable::run runs each task in place, so background work has finished by the time the
		// click that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test gets a new provider, so its groups and contacts start empty.
		contactsProvider = Robolectric.setupContentProvider(RecordingContactsProvider.class, ContactsContract.AUTHORITY);
	}

	protected File csv(String text) throws Exception {
		// The TemporaryFolder rule deletes the file after the test.
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume; idle then runs whatever it
		// posted to the main looper.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T open(Intent startedIntent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> screen = (Class<T>) Class.forName(startedIntent.getComponent().getClassName());
		return open(screen, startedIntent);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity activity) {
		// Robolectric removes the intent from the started queue, so a second call returns the next
		// one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String startedScreen(Activity activity) {
		Intent intent = nextStarted(activity);
		// The greedy pattern strips everything up to the last dot, for example
		// ".MappingManipulator" becomes "MappingManipulator".
		return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	protected static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static List<String> listed(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i).toString());
		return items;
	}

	/** Clicks a button of a row of MappingManipulator's list */
	protected static void clickRow(MappingManipulator mapping, int position, int buttonId) {
		ListView list = (ListView) mapping.findViewById(R.id.list_mapping);
		// getView builds a new row view for that position instead of looking up an on-screen
		// child, so this works without layout. The click runs whatever listener getView set on
		// that button.
		list.getAdapter().getView(position, null, list).findViewById(buttonId).performClick();
	}

	/** Clicks a button of the dialog shown last */
	protected static void answer(int button) {
		// button is a DialogInterface constant such as BUTTON_POSITIVE, and idle then runs the
		// work the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Imports the file on BrowseInput and opens the MappingManipulator it starts */
	protected MappingManipulator openMapping(File file) throws Exception {
		browse = open(BrowseInput.class, new Intent());
		((EditText) browse.findViewById(R.id.csv_filename)).setText(file.getPath());
		browse.findViewById(R.id.importFile).performClick();
		// This takes the intent from BrowseInput's started queue, so a later nextStarted(browse)
		// will not return it.
		return open(nextStarted(browse));
	}
}
