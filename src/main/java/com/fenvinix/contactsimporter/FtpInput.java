/*
 * Lets the user download a contacts CSV file from an FTP server and pass it to the shared
 * ContactsImporter for reading. A download click reads the server, user, password and file name
 * from the form and passes them, in that order, to an AsyncTask. Its pre-step shows a spinner and
 * initialises the importer, its background step connects, logs in and saves the file into an
 * app-private directory, and its post-step reads the file, deletes it and opens
 * MappingManipulator. The background and post steps share the saved file through mFileInFTPDir.
 * Failures show through showAlertDialog, which also closes the spinner, and an ad banner is added
 * only when premium is not bought.
 */
package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.net.ftp.FTPClient;

public class FtpInput extends Activity implements View.OnClickListener
{
    /**
     * Local copy of the downloaded file. It is set in doInBackground, then read and deleted in
     * onPostExecute, so it is only meaningful once a download task has started.
     */
    File                mFileInFTPDir;
    private ProgressDialog  pDialog;
    private AdView          adView;

	/**
	 * Returns the MD5 hash of the string as a lowercase hex string,
	 * or an empty string if MD5 is not available.
	 */
	public static final String md5(final String s)
	{
	    String hashword = "";
	    try
	    {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	 
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++)
	        {
	            // Masking with 0xFF maps negative bytes to 0–255, so toHexString gives at most two
	            // digits: byte -1 becomes "ff", not "ffffffff", and byte 10 gives "a", which is
	            // padded to "0a".
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	            	h = "0" + h;
	            hexString.append(h);
	        }
	        hashword = hexString.toString();
	    }
	    catch (NoSuchAlgorithmException nsae)
	    {
	    }
	    return hashword;
	}
	
    /**
     * Called only from onCreate when premium is not bought, so adView stays null otherwise and the
     * lifecycle methods skip it.
     */
    private void addAdBanner() 
    {
    	// Create an ad.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
           
        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
        layout.addView(adView);
        
        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

	/**
	 * Shows progress bar or closes it
	 */
	private void displayProgressBar(boolean bDisplay)
	{
		// Each show builds a new dialog and overwrites pDialog, so a hide only dismisses the most
		// recently shown one.
		if (bDisplay)
		{
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Downloading file. Please wait...");
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		else
		{
			if (pDialog != null)
			{
				pDialog.dismiss();
			}
		}
	}
	
	public void onBackPressed() 
	{
		// CLEAR_TOP removes any activities stacked above an existing MainActivity before this one
		// finishes.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Handles onClick event for the activity
	 * @param mainView View that on which is clicked
	 */
	@Override
	public void onClick(final View mainView) 
	{
		EditText urlText, usernameText, passwordText, fileNameText;
		int viewId = mainView.getId();
		if (viewId == R.id.button_download)
		{
			urlText = (EditText) this.findViewById(R.id.url);
			final String strURL = urlText.getText().toString();

			usernameText = (EditText) this.findViewById(R.id.ftp_username);
			final String strUser = usernameText.getText().toString();

			passwordText = (EditText) this.findViewById(R.id.ftp_password);
			final String strPass = passwordText.getText().toString();

			fileNameText = (EditText) this.findViewById(R.id.csv_filename);
			final String strFilename = fileNameText.getText().toString();

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            
			// Open an AsyncTask to download and read the file as a string...
			new AsyncTask<String, String, Boolean>()
			{
				// Arguments arrive in execute order: 0 server, 1 user, 2 password, 3 remote file
				// path.
				protected Boolean doInBackground(String... strings)
				{
					boolean result = false;
					try
					{
						File ftpDir = getBaseContext().getDir("FTPDir", Context.MODE_PRIVATE);
						// Only the last path element is kept locally, so "exports/list.csv" is
						// saved as "list.csv" inside FTPDir.
						mFileInFTPDir = new File(ftpDir, new File(strings[3]).getName());

		                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		                NetworkInfo netInfo = cm.getActiveNetworkInfo();
		                // Without an active, connected network, no socket is opened and result
		                // stays false.
		                if(netInfo != null && netInfo.isConnected())
		                {
		    				FTPClient con = new FTPClient();
		    				BufferedOutputStream bos = null;
		    				try
		    				{
		    					try
		    					{
		    					    con.connect(strings[0]);
		    					}
		    					catch (Exception e)
		    					{
		    						// This return is inside the outer try, so the finally block
		    						// below still runs and calls disconnect again.
		    						con.disconnect();
		    						showAlertDialog("Unable to connect FTP server. Please check FTP adrress.", true);
		    						return false;
		    					}
		    			        
			    				try
			    				{
					                // A false login reply is turned into an exception, so a
					                // refused login and a thrown error show the same alert.
					                if (!con.login(strings[1], strings[2]))
					                {
					    				// throw exception which will be handled
					                	// the same way as invalid login.
					                    throw new Exception();
					                }
			    				}
			    				catch (Exception e)
			    				{
		    						con.disconnect();
		    						showAlertDialog("Login to FTP failed. Please check the username and password.", true);
		    						return false;
			    				}

				    			try
				    			{
		                            // Passive mode must be set before retrieveFile so the data
		                            // connection uses it.
		                            con.enterLocalPassiveMode();
							    	bos = new BufferedOutputStream(new FileOutputStream(mFileInFTPDir.toString()));
				    			}
				    			catch (Exception eErr)
				    			{
				    				// handled as a download error below
				    				throw eErr;
				    			}
				                // A false reply, such as for a missing file, becomes an exception
				                // and shows the download-error alert.
				                if (!con.retrieveFile(strings[3], bos))
				                {
				    				// throw exception which will be handled
				                	// as a download error.
				                    throw new Exception();
				                }
		                        con.logout();
		                        // Result becomes true only after the file was retrieved and logout
		                        // returned.
		                        result = true;
		    				}
		    				catch (Exception e)
		    				{
		    					showAlertDialog("Error Downloading File. Please check CSV filename and file permissions." , true);
		    				}
		    				finally
		    				{
		    					try
		    					{
			    					// Flush and close come before disconnect so the buffered bytes
			    					// are in the file before onPostExecute reads it.
			    					if (bos != null)
			    					{
			    						bos.flush();
			    						bos.close();
			    					}
				    				con.disconnect();
		    					}
		    					catch (Exception ex)
		    					{
		    						showAlertDialog("Error exiting the server." , true);
		    						// A return in finally replaces any earlier return, so a
		    						// completed download still yields false if closing or
		    						// disconnecting throws.
		    						return false;
		    					}
		    				}
		                }
		                else
		                {
							showAlertDialog("No network connection. Please check your internet connection." , true);
		                }
					}
					catch (Exception er)
					{
						showAlertDialog(
								"Could not connect to the server for " +
								"downloading contacts (.csv) file. Please check your internet connection" +
								" or the FTP information..",true);
					}
					return result;
				}

				protected void onPostExecute(Boolean downloaded)
				{
					super.onPostExecute(downloaded);
					try
					{
						// The file is read only on success, but the local copy is deleted in every
						// case that gets this far.
						if (downloaded)
						{
							ContactsImporter.getInstance().readFileIntoString(mFileInFTPDir);
						}
						if (mFileInFTPDir.exists())
						{
							mFileInFTPDir.delete();
						}
						// On failure the spinner was already dismissed by showAlertDialog, so this
						// call matters for the success path.
						displayProgressBar(false);
						if (downloaded)
						{
							// The mapping screen opens only after the file has been read into the
							// importer.
							Intent intent = new Intent(FtpInput.this, MappingManipulator.class);
			        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
					catch (Exception errR)
					{
						showAlertDialog("Error reading the CSV file. Check the file for errors.", true);
					}
				}

				protected void onPreExecute()
				{
					super.onPreExecute();
					// Runs on the UI thread before doInBackground, so the spinner is up and the
					// importer initialised before any download begins.
					displayProgressBar(true);
			        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(mainView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
					ContactsImporter.getInstance().init(getBaseContext());
				}
			}.execute(strURL, strUser, strPass, strFilename);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set the view for this class
		setContentView(R.layout.ftp_importer);
		
		// If the premium is not bought, add an ad at the bottom.
		if (!ContactsImporter.getInstance().isPremiumBought())
		{
			addAdBanner();
		}
	}
	
    @Override
    public void onDestroy() 
    {
        if (adView != null) 
        {
            adView.destroy();
        }
        adView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() 
    {
        if (adView != null) 
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        if (adView != null) 
        {
            adView.resume();
        }
    }

	/**
	 * Shows Error and closes asynchronous progress dialogue
	 * @param strMessage Message to be displayed
	 * @param bDismissProBar true if progress bar needs to be disabled
	 */
	private void showAlertDialog(final String strMessage, final boolean bDismissProBar)
	{
		// The background task calls this from a worker thread, so both dialog steps are posted to
		// the UI thread.
		this.runOnUiThread(new Runnable()
		{
			public void run() 
			{   
				if (bDismissProBar)
				{
					displayProgressBar(false);
				}
				new AlertDialog.Builder(FtpInput.this)
	                .setMessage(strMessage)
	                .setTitle("Error")
	                .setCancelable(true)
	                .setNeutralButton("OK",null)
	                .create().show();
			}
		});
	}
}
