package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen: imports a CSV file from the device or over FTP.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// The mapping and group screens go back here rather than to BrowseInput.
		ContactsImporter.getInstance().setStartedFromMain(true);
	}

	/**
	 * Opens the screen of the clicked button
	 * @param v the button clicked
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.button_from_device)
			startActivity(new Intent(this, BrowseInput.class));
		else if (v.getId() == R.id.button_from_ftp)
			startActivity(new Intent(this, FtpInput.class));
	}
}
