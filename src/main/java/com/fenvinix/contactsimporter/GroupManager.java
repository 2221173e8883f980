package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvinix.contactsimporter.util.IabHelper;
import com.fenvinix.contactsimporter.util.IabResult;
import com.fenvinix.contactsimporter.util.Inventory;
import com.fenvinix.contactsimporter.util.Purchase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Activity that imports the loaded contacts into a named group. When the import needs premium, it
 * offers a one-time in-app purchase or a free-tier import.
 */
public class GroupManager extends Activity
{
	/**
	 * True from onPreExecute of the import task until its onPostExecute.
	 */
	boolean 					isImporting;
	private	ProgressDialog 		pDialog;
	private AdView				adView;
	/**
	 * SKU of the one-time premium purchase, used both to buy it and to find it in the inventory.
	 */
	private final String 		premiumService = "premiumcontactsimport";
	private IabHelper 			mHelper;
	private boolean 			mBillingServiceReady;
	
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // mHelper is null after onDestroy, so callbacks that arrive later are ignored.
            if (mHelper == null) 
            {
            	return;
            }
            // -1005 is the helper's user-cancelled response
            if (result.getResponse() != -1005)
            {
                if (!result.isSuccess()) 
                {
                	showAlertDialog("Error purchasing: " + result.getMessage());
                }
                else if (purchase.getSku().equals(premiumService)) 
                {
                	boolean importTheLot = true;
                    Toast.makeText(GroupManager.this, "Thank you for upgrading!", Toast.LENGTH_LONG).show();
                    ContactsImporter.getInstance().setPremiumBought(true);
        			premiumBrought();
        			// Passes false, so a successful purchase imports all contacts rather than the
        			// free tier.
        			importContacts(!importTheLot);
                }
        	} 
        }
	};

	private IabHelper.QueryInventoryFinishedListener iabInventoryListener()
	{
		return new IabHelper.QueryInventoryFinishedListener()
		{
	        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	        {
	            // Ignores callbacks that arrive after onDestroy has disposed the helper.
	            if (mHelper == null) 
	            {
	            	return;
	            }
	            // Success?
	            if (result.isSuccess()) 
	            {
		            // Has the user already bought premium?
		            Purchase purchasePro = inventory.getPurchase(premiumService);
		            // With no recorded purchase, the premium state is left as it was.
		            if (purchasePro != null)
		            {
		            	ContactsImporter.getInstance().setPremiumBought(true);

			            // Add or remove the ad banner depending on the premium state.
						if (!ContactsImporter.getInstance().isPremiumBought())
						{
							addAdBanner();
						}
						else
						{
							premiumBrought();
						}
		            }
	            }
	        }
		};
	}
	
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
	            // The 0xFF mask and zero padding keep each byte as exactly two hex digits, e.g.
	            // 0x05 gives "05".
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
    * @param display :	true as display and false as hide
    */
    private void displayProgressBar(final boolean display)
    {
    	if (display)
    	{
    		pDialog = new ProgressDialog(this);
    		pDialog.setMessage("Importing contacts! Please Wait...");
    		pDialog.setIndeterminate(false);
    		// Horizontal style with a max set in onPreExecute, so ImportContacts can advance it
    		// through pDialog.
    		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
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
    
	/**
	 * With bUseFreeTier true, only the free-tier count is imported, and the progress max is set to
	 * match.
	 */
	private void importContacts(final boolean bUseFreeTier)
	{
		EditText groupNameEditBox = (EditText) findViewById(R.id.text_group_manager_groupname);
		// The group title is read on the UI thread before the background task starts.
		ContactsImporter.getInstance().setGroupTitle(groupNameEditBox.getText().toString());
		
		new AsyncTask<String, String, String>()
		{
			protected String doInBackground(String... strings)
			{
   	  	        try 
	  	        {
		      	    ContactsImporter.getInstance().ImportContacts(pDialog, bUseFreeTier);
		  	    } 
		  	    catch (Exception e) 
		  	    {
		  	    	// This alert also dismisses the progress bar. onPostExecute still runs
		  	    	// afterwards and opens DisplayResult.
		  	    	showAlertDialog(getString(R.string.error_file_formatting2),true);
		  	    	e.printStackTrace();
		  	    }
		       return null;
			}
			
			protected void onPostExecute(String result) 
			{
			    super.onPostExecute(result);
			    Intent intent = new Intent(GroupManager.this, DisplayResult.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    displayProgressBar(false);
			    isImporting = false;
				startActivity(intent);
			    finish();
			}

			protected void onPreExecute()
			{
				super.onPreExecute();
				
				isImporting = true;
				displayProgressBar(true);
				if (bUseFreeTier)
				{
					// The max must match the number the importer will process, or the bar will not
					// end at full.
					pDialog.setMax(ContactsImporter.getInstance().getAvailableFreeContactsCount());
				}
				else 
				{
					pDialog.setMax(ContactsImporter.getInstance().getContactsCount());
				}
			}
		}.execute();
	}
	
	/**
	 * Check the activity response of E-Billing.
	 * @param requestCode : The request from the activity
	 * @param resultCode : The result code from purchase
	 * @param data : The data from the store 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Purchase results go to the helper first; only results it does not consume reach the
		// superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	/**
	 * this function is called on back button of the activity
	 */
    @Override
    public void onBackPressed() 
    {
		Intent intent;
		// Back returns to whichever screen started this flow.
		if (ContactsImporter.getInstance().isStartedFromMain())
		{
			intent = new Intent(this, MainActivity.class);
		}
		else
		{
			intent = new Intent(this, BrowseInput.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
    }
    
	/**
	 * Handles onClick for the Activity.
	 * @param mainView : View clicked
	 */
	public void onClick(final View mainView) 
	{
		int viewId = mainView.getId();
		if (viewId == R.id.button_group_manager_import)
		{
			// The user has clicked import.
		    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(mainView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
		    // Imports everything directly when premium is not needed or has already been bought.
		    if (ContactsImporter.getInstance().isNeedsPremium() && !ContactsImporter.getInstance().isPremiumBought())
		    {
		    	showPurchaseDialog();
		    }
		    else
		    {
		    	importContacts(false);
		    }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_manager);

        isImporting = false;
        // Setup is asynchronous; mBillingServiceReady stays false until it succeeds.
        intializeEBilling();
	}
	
    @Override
    public void onDestroy() 
    {
        if (adView != null) 
        {
            adView.destroy();
        }
        adView = null;
        
        if (mHelper != null)
        {
        	mHelper.dispose();
        }
        mHelper = null;
        	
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
	 * Initializes the e-billing
	 */
    private void intializeEBilling()
    {
    	if (mHelper == null)
    	{
    		mHelper = new IabHelper(this, ContactsImporter.getInstance().getChewingGumPacket());
    		mHelper.enableDebugLogging(true);
	    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
	    	{
	            public void onIabSetupFinished(IabResult result)
	            {
	                if (!result.isSuccess())
	                {
	                	showAlertDialog("Problem setting up In-app Billing: " + result);
	                }
	                else
	                {
	                	// Set before the inventory query, so the purchase dialog can be offered
	                	// even if the query has not finished.
	                	mBillingServiceReady = true;
	                	
	                	// Billing is ready; look up existing purchases.
	    				mHelper.queryInventoryAsync(iabInventoryListener());
	                }
	            }
	        });
    	}
    }
	
	/**
	 * Call this function when the premium is bought and the ads need 
	 * to be removed
	 */
	private void premiumBrought()
	{
		if (adView != null)
		{
	        LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
	        // Only removes the banner from the layout; adView stays set, so the lifecycle methods
	        // still pause and destroy it.
	        layout.removeView(adView);
		}
	}

	/**
	 * By Default shows error and does not close progress bar.
	 * @param strMessage Message to be displayed
	 */
	private void showAlertDialog(final String strMessage)
	{
		showAlertDialog(strMessage, false);
	}
	
	/**
	 * Warns the user and optionally closes the progress bar
	 * @param strMessage Message to be displayed
	 * @param bDismissProBar true if progress bar needs to be dismissed
	 */
	private void showAlertDialog(final String strMessage, final boolean bDismissProBar)
	{
		// Safe to call from the import task's background thread, because the dialog is built on
		// the UI thread.
		this.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// dismiss the progress bar if asked and show an alert dialog.
				if (bDismissProBar)
				{
					displayProgressBar(false);
				}
				
				new AlertDialog.Builder(GroupManager.this)
	                .setMessage(strMessage)
	                .setTitle("Error")
	                .setCancelable(true)
	                .setNeutralButton("OK",null)
	                .create().show();
			}
		});
	}
	
	/**
	 * In case we need to invoke the purchase window to continue.
	 */
	private void showPurchaseDialog()
	{
		try
		{
			// Before billing setup succeeds, or after it fails, only a toast is shown and no
			// import starts.
			if (!mBillingServiceReady)
			{
		        Toast.makeText(GroupManager.this, 
						"Purchase requires updated Google Play Store application on your Android phone.", 
						Toast.LENGTH_LONG).show();
			}
			else
			{
				// In order to import the remaining contacts the user needs to
				// do one time in-app purchase.
				this.runOnUiThread(new Runnable()
				{
					public void run() 
					{   
						new AlertDialog.Builder(GroupManager.this)
			                .setMessage(String.format(getString(R.string.purchase_message), 
		                		ContactsImporter.getInstance().getAvailableFreeContactsCount(), 
		                		ContactsImporter.getInstance().getContactsCount()))
			                .setTitle("Purchase Premium Import")
			                .setCancelable(true)
			                .setPositiveButton(getString(R.string.buy_button), 
				                new DialogInterface.OnClickListener() 
				                {
				                      public void onClick(DialogInterface dialog, int which) 
				                      {		
							        	// 100010 is the request code the helper matches in
							        	// onActivityResult; the listener gets the outcome.
							        	GroupManager.this.mHelper.launchPurchaseFlow(GroupManager.this, premiumService, 100010, mPurchaseFinishedListener, null);
				                      }
				                })
			                .setNegativeButton(getString(R.string.continue_button), 
				                new DialogInterface.OnClickListener()
								{
					                  public void onClick(DialogInterface dialog, int which) 
					                  {
					                       // Continue imports only the free-tier share of the
					                       // contacts.
					                       importContacts(true);
					                  }
								})
			                .setNeutralButton(getString(R.string.cancelButton), null)
			                .create()
			                .show();
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
