package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fenvinix.contactsimporter.util.IabHelper;
import com.fenvinix.contactsimporter.util.IabResult;
import com.fenvinix.contactsimporter.util.Inventory;
import com.fenvinix.contactsimporter.util.Purchase;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This provides the mechanism for browsing and selecting the
 * input csv from the external sdcard directory.
 */
public class BrowseInput extends Activity implements View.OnClickListener {

	/**
	 * Value which uniquely identifies a activity for response
	 */
	private static final int REQUEST_PATH = 1;
	/**
	 * Holds the instance of the android widget for showing the selected path of the media
	 */
	private EditText textView = null;
	/**
	 * Search parameter passed when the application is started with action as {@link android.content.Intent#ACTION_VIEW}
	 */
	private Uri uri = null;

	/**
	 * models the ad banner tile
	 */
	private AdView adView;
	/**
	 * Product id of the premium upgrade on the Google Play billing service
	 */
	private final String premiumService = "premiumcontactsimport";
	/**
	 * models the billing object for Google Play Store
	 */
	private IabHelper mHelper;

	/**
	 * Gets a md5 string representation for the passed string
	 * @param s
	 * @return md5 string representation
	 */
	public final static String md5(final String s) {
		// Returns the hex MD5 of s, or "" if the MD5 algorithm is unavailable. A 16-byte digest
		// always gives 32 lowercase hex characters.
		String retValue = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the digest of non-ASCII text
			// depends on that charset.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// The mask turns a signed byte into 0..255, so -1 gives "ff" instead of
				// "ffffffff". The padding turns 0x0a, which prints as "a", into "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			retValue = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// Do nothing
		}
		return retValue;
	}

	/**
	 * Adds the ad mob banner to the layout
	 */
	private void addAdBanner() {
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Retrieves the selected selected value by the user
	 * @param requestCode indicates the unique sequence of id which generated the response
	 * @param resultCode indicates if the operation was successful or not
	 * @param data the result of the operation
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PATH) {
			if (resultCode == RESULT_OK) {
				// FileExplorerDialog returns the chosen path under "GetPath". Its cancel button
				// finishes without a result, so the field keeps its old text.
				String curFileName = data.getStringExtra("GetPath");
				textView.setText(curFileName);
			}
		}
	}

	/**
	 * When the respective widgets are clicked this method will be invoked
	 * @param v holds the instance of the widget that was invoked
	 */
	@Override
	public void onClick(View v) {


		// Initializes the android components on the contacts importer class.
		ContactsImporter.getInstance().init(getBaseContext());

		// The importer is initialised on every click, before the button is examined.
		switch (v.getId()) {
		case R.id.browseCvsFile:
			Intent intent = new Intent(BrowseInput.this, FileExplorerDialog.class);
			startActivityForResult(intent, REQUEST_PATH);
			break;
		case R.id.importFile:
			String filePath = textView.getText().toString().trim();
			if (filePath.isEmpty()) {
				showAlertDialog(getString(R.string.error_file_location_empty));
			}
			// file location verification
			else {
				File file = new File(filePath);

				if (!file.exists()) {
					showAlertDialog(getString(R.string.error_verify_file_location));
				} else {
					try {
						// The file is read here so that a parse failure shows the formatting alert
						// instead of opening the mapping screen.
						ContactsImporter.getInstance().readFileIntoString(file);
					} catch (Exception e) {
						showAlertDialog(getString(R.string.error_file_formatting));
						// Leaves the switch so MappingManipulator is not started for a file that
						// failed to read.
						break;
					}

					Intent csvReaderIntent = new Intent(BrowseInput.this, MappingManipulator.class);
					// If MappingManipulator is already in the task, the activities above it are
					// cleared and that instance is reused instead of a second copy being stacked.
					csvReaderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(csvReaderIntent);
				}
			}
			break;
		default:
			break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The whole import screen depends on Play services. Without them, only an empty page and
		// an alert are shown.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (result == ConnectionResult.SUCCESS) {
			setContentView(R.layout.file_importer);

			Intent intent = getIntent();
			String action = intent.getAction();
			textView = (EditText) findViewById(R.id.csv_filename);

			// handler
			findViewById(R.id.browseCvsFile).setOnClickListener(this);
			findViewById(R.id.importFile).setOnClickListener(this);

			if (Intent.ACTION_VIEW.equals(action)) {
				uri = intent.getData();
				// Opened from another app, so the flow goes back here rather than to MainActivity.
				ContactsImporter.getInstance().setStartedFromMain(false);
				// Only the three spellings .csv, .CSV and .Csv are accepted; for example, "a.cSv"
				// is rejected.
				if (uri.getPath().endsWith(".csv") || uri.getPath().endsWith(".CSV") || uri.getPath().endsWith(".Csv")) {
					textView.setText(uri.getPath());
				} else {
					showAlertDialog(uri.getLastPathSegment() + " "+getString(R.string.invalid_file_name));
				}

			}
			// if the person hasnt bought pro we will show the ads
			if (!ContactsImporter.getInstance().isPremiumBought()) {
				// Billing is only started while the premium flag is unset. The banner itself is
				// added only after the inventory query confirms that no purchase exists.
				intializeEBilling();
			}
		} else {
			setContentView(R.layout.empty_page);
			GooglePlayServicesUtil.getErrorDialog(result, this, REQUEST_PATH);
			showAlertDialog(getString(R.string.update_google_play));
		}

	}

	/**
	 * Release the ad mob banner
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// adView and mHelper are nulled so that a late inventory callback returns early.
		adView = null;

		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Shows any error messages to end user
	 * @param message
	 */
	private void showAlertDialog(final String message) {
		// The dialog is posted to the UI thread, so this can be called from billing callbacks as
		// well as from UI handlers.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BrowseInput.this);
				alertDialogBuilder.setMessage(message).setTitle("Error").setCancelable(true).setNeutralButton("OK", null);

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}

		});

	}

	/**
	 * if the premium version if bought then it will eliminate the ad banner
	 */
	private void premiumBrought() {
		// The banner is only detached from the layout. adView stays set, so pause, resume and
		// destroy still reach it.
		if (adView != null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
			layout.removeView(adView);
		}
	}

	/**
	 * Intializes the the billing with Google Play Store to retrieve premium product
	 */
	private void intializeEBilling() {

		// The guard keeps it to one billing helper per activity instance.
		if (mHelper == null) {
			mHelper = new IabHelper(this, ContactsImporter.getInstance().getChewingGumPacket());
			mHelper.enableDebugLogging(true);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						showAlertDialog("Problem setting up In-app Billing: " + result);
					} else {
						mHelper.queryInventoryAsync(iabInventoryListener());

					}

				}

			});
		}

	}

	/**
	 * listens for the in-app billing events
	 * @return {@link com.fenvinix.contactsimporter.util.IabHelper.QueryInventoryFinishedListener}
	 */
	private IabHelper.QueryInventoryFinishedListener iabInventoryListener() {

		return new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (mHelper == null)
					return;

				if (result.isSuccess()) {
					// does the user have the premium upgrade?
					Purchase purchasePro = inventory.getPurchase(premiumService);
					// The premium flag is only ever set to true here and is never cleared.
					if (purchasePro != null) {
						ContactsImporter.getInstance().setPremiumBought(true);

					}

					// If the query fails, the banner is neither added nor removed.
					if (!ContactsImporter.getInstance().isPremiumBought()) {
						addAdBanner();
					} else {
						premiumBrought();
					}

				}
			}
		};
	}
}
