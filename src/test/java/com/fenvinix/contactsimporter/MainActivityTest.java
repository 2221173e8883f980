/*
 * Checks that each launcher button starts its own screen: the device button opens BrowseInput and
 * the FTP button opens FtpInput.
 */
package com.fenvinix.contactsimporter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class MainActivityTest extends ScreenTest {
	@Test
	public void buttonsOpenTheirScreens() {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.button_from_device).performClick();
		assertEquals("BrowseInput", startedScreen(main));
		main.findViewById(R.id.button_from_ftp).performClick();
		assertEquals("FtpInput", startedScreen(main));
	}
}
