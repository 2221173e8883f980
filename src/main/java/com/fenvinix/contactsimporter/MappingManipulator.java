/*
 * Shows the mapped contact fields, minus the ignored ones, in a list, then opens GroupManager on
 * Next or returns to the starting screen on Back. onCreate reads the "changed" extra and finds the
 * list view. The first onResume builds the list adapter in a background task: a spinner is shown
 * first, the adapter is built off the UI thread, and the spinner is dismissed when the task ends.
 * Later resumes only refresh the existing adapter. Mapping data lives in the shared
 * ContactsImporter instance.
 */
package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class MappingManipulator extends Activity implements View.OnClickListener
{
	/**
	 * Set from the "changed" extra and false when there are no extras; when true, the existing
	 * mapping is kept instead of being rebuilt.
	 */
	private boolean isMappingChanged;
	
	private ListView mappingList;
	private CustomRowAdapter mappingListAdapter;
	private ProgressDialog pDialog;
	
	/**
	 * Passing true creates and shows a new non-cancelable spinner; passing false dismisses the
	 * most recent one, if any.
	 */
	private void displayProgressBar (boolean status)
	{
		if (status)
		{
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Preparing Fields Map. Please wait...");
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		else
		{
			if (pDialog != null)
				pDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Intent intent;
		// Goes back to whichever screen began the import; CLEAR_TOP removes the activities stacked
		// above it.
		if (ContactsImporter.getInstance().isStartedFromMain())
			intent = new Intent(this, MainActivity.class);
		else
			intent = new Intent(this, BrowseInput.class);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent ;
		
		switch (view.getId())
		{
			case R.id.button_next:
			{
				intent = new Intent(this, GroupManager.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapping_manipulator);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
			isMappingChanged = bundle.getBoolean("changed");
		

		mappingList = (ListView) findViewById(R.id.list_mapping);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The adapter is built only once, so later resumes just redraw the rows.
		if (mappingListAdapter == null)
		{
			new AsyncTask<String, String, String>()
			{
				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						if (!isMappingChanged)
							ContactsImporter.getInstance().mapContactsDataToAndroidFields();
						
						/*
							fields at the ignored indices are not displayed
						 */
						ArrayList<String> displayedMappedFieldsList = new ArrayList<String>(ContactsImporter.getInstance().getMappedContactData());
						// Each ignored index is looked up in the unmodified mapped list and its
						// value is removed from the copy by equality, so the indices stay valid;
						// for example, mapped [A, B, C] with ignored {1} displays [A, C].
						for (Integer ignoredFieldIndex : ContactsImporter.getInstance().getIgnoredFieldIndices())
							displayedMappedFieldsList.remove(ContactsImporter.getInstance().getMappedContactData().get(ignoredFieldIndex));
						
						mappingListAdapter = new CustomRowAdapter(MappingManipulator.this, R.layout.list_item_layout_forward_arrow, R.id.text_list_item_main, R.id.btnEditForward, R.id.btnDelete, displayedMappedFieldsList);
					}
					catch (Exception e)
					{
						// The alert also hides the spinner. The adapter stays null, so no list is
						// set and the next resume tries again.
						showAlertDialog("Error reading the CSV file. Check the file for syntax errors.", true);
						e.printStackTrace();
					}
					return "";
				}
				
				protected void onPostExecute (String value)
				{
					super.onPostExecute(value);
					
					if (mappingListAdapter != null)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								mappingList.setAdapter(mappingListAdapter);
							}
						});
					}
					
					displayProgressBar(false);
				};
				
				protected void onPreExecute ()
				{
					super.onPreExecute();
					displayProgressBar(true);
				};
				
			}.execute("", "", "");
		}
		else
			mappingListAdapter.notifyDataSetChanged();
	}

	/**
	 * Posts to the UI thread because it is called from doInBackground.
	 */
	private void showAlertDialog (final String message, final boolean isProgressBarDisplayed)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isProgressBarDisplayed)
					displayProgressBar(false);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(MappingManipulator.this);
				builder.setMessage(message)
					.setTitle("Error")
					.setCancelable(true)
					.setNeutralButton("OK", null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}
}
