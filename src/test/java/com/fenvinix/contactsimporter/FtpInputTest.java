/*
 * Runs a fake FTP server holding one account and one CSV file, then drives FtpInput's form against
 * it. It checks a good download reaching the mapping screen, and the alerts for a wrong password
 * and a missing file.
 */
package com.fenvinix.contactsimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FtpInputTest extends ScreenTest {
	private FakeFtpServer server;

	@Before
	public void startServer() {
		server = new FakeFtpServer();
		// No port is typed in the form, so the server listens on 21, the standard FTP control
		// port.
		server.setServerControlPort(21);
		server.addUserAccount(new UserAccount("ann", "secret", "/"));
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		files.add(new FileEntry("/export/contacts.csv", "First Name,Mobile Phone\nAnn,555-0101\nBob,555-0102\n"));
		server.setFileSystem(files);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private FtpInput download(String password, String remoteFile) {
		FtpInput ftp = open(FtpInput.class, new Intent());
		((EditText) ftp.findViewById(R.id.url)).setText("localhost");
		((EditText) ftp.findViewById(R.id.ftp_username)).setText("ann");
		((EditText) ftp.findViewById(R.id.ftp_password)).setText(password);
		((EditText) ftp.findViewById(R.id.csv_filename)).setText(remoteFile);
		ftp.findViewById(R.id.button_download).performClick();
		// Lets the download finish before the checks run.
		idle();
		return ftp;
	}

	@Test
	public void downloadsReadsAndOpensMapping() {
		FtpInput ftp = download("secret", "/export/contacts.csv");
		assertEquals("MappingManipulator", startedScreen(ftp));
		assertEquals(2, ContactsImporter.getInstance().getContactsCount());
		// Only the local copy is checked: the app's FTPDir folder is empty after the file has been
		// read.
		assertEquals(0, ftp.getDir("FTPDir", 0).list().length);
	}

	@Test
	public void wrongPasswordOrMissingFileAlerts() {
		FtpInput ftp = download("wrong", "/export/contacts.csv");
		assertTrue(alertMessage().startsWith("Login to FTP failed."));
		assertNull(nextStarted(ftp));

		// A good login with a missing remote file fails with a different alert, and again no
		// screen starts.
		ftp = download("secret", "/export/missing.csv");
		assertTrue(alertMessage().startsWith("Error Downloading File."));
		assertNull(nextStarted(ftp));
	}
}
