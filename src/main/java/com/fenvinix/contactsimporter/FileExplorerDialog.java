/*
 * Shows a browsable list of directories and .csv files, starting at /mnt/, and hands the chosen
 * file's path back to the calling activity. fill rebuilds the list for one directory; onItemClick
 * either moves into a directory by updating currentDir and refilling, or passes a file to
 * onFileClick. onFileClick puts the path in the "GetPath" extra with RESULT_OK and finishes.
 * currentDir must always match the listed directory, because the returned path is built from it.
 */
package com.fenvinix.contactsimporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileExplorerDialog extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private File currentDir;
	private ListView fileList;
	private ExplorerArrayAdapter adapter;

	/**
	 * Lists the all the files that can be operated on
	 */
	private void fill(final File f) {
		// listFiles gives null for an unreadable directory; the loop then throws, the empty catch
		// swallows it, and the list shows only the ".." row.
		File[] dirs = f.listFiles();
		this.setTitle("Current Dir : " + f.getName());
		List<ExplorerItem> dir = new ArrayList<ExplorerItem>();
		List<ExplorerItem> fls = new ArrayList<ExplorerItem>();
		try {
			for (File ff : dirs) {
				Date lastModDate = new Date(ff.lastModified());
				DateFormat formatter = DateFormat.getDateTimeInstance();
				String date_modify = formatter.format(lastModDate);
				if (ff.isDirectory()) {

					File[] dirContents = ff.listFiles();
					int itemCount = 0;
					if (dirContents != null) {
						itemCount = dirContents.length;
					}
					String itemCountLabel = String.valueOf(itemCount);
					// Exactly one entry reads "1 item"; zero entries or an unreadable directory
					// read "0 items".
					if (itemCount == 1)
						itemCountLabel = itemCountLabel + " item";
					else
						itemCountLabel = itemCountLabel + " items";
					dir.add(new ExplorerItem(ff.getName(), itemCountLabel, date_modify, ff.getAbsolutePath(), R.drawable.directory_icon));
				} else {
					// The match is case-sensitive, so "DATA.CSV" is not listed.
					if (ff.getName().endsWith(".csv")) {
						// Size in KB with at most one decimal: 1536 bytes gives "1.5 KB", while
						// 2048 bytes gives "2 KB" because "#.#" drops a trailing zero.
						fls.add(new ExplorerItem(ff.getName(), new DecimalFormat("#.#").format((double) ff.length() / 1024) + " KB", date_modify, ff
								.getAbsolutePath(), R.drawable.file_icon));
					}
				}
			}
		} catch (Exception e) {
		}
		// Each group is sorted by name, and directories are placed before files.
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// No ".." row is added inside a directory named "mnt".
		if (!f.getName().equalsIgnoreCase("mnt"))
			dir.add(0, new ExplorerItem("..", "Parent Directory", "", f.getParent(), R.drawable.directory_up));
		adapter = new ExplorerArrayAdapter(FileExplorerDialog.this, R.layout.explorer_row, dir);
		fileList.setAdapter(adapter);
	}
	
	/**
	 * correctly handling the back button press manually
	 */
	@Override
	public void onBackPressed() {
		// Back reopens BrowseInput with FLAG_ACTIVITY_CLEAR_TOP without setting a result; the
		// Cancel button only finishes.
		Intent csvReaderIntent;
		csvReaderIntent = new Intent(FileExplorerDialog.this, BrowseInput.class);
		csvReaderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(csvReaderIntent);
		this.finish();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.fileCancel:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer);
		fileList = (ListView) findViewById(R.id.explorerList);
		fileList.setOnItemClickListener(this);
		currentDir = new File("/mnt/");
		fill(currentDir);
		findViewById(R.id.fileCancel).setOnClickListener(this);
	}

	/**
	 * Returns the path of the clicked file to the caller
	 * @param o
	 */
	private void onFileClick(final ExplorerItem o) {
		Intent intent = new Intent();
		// The path joins currentDir and the item name instead of using the item's stored path.
		intent.putExtra("GetPath", currentDir.getPath() + "/" + o.getName());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		ExplorerItem o = adapter.getItem(position);
		// ExplorerItem has no type flag, so the drawable id decides between navigating (directory
		// or "..") and returning a file.
		if (o.getImage() == R.drawable.directory_icon || o.getImage() == R.drawable.directory_up) {
			currentDir = new File(o.getPath());
			fill(currentDir);
		} else {
			onFileClick(o);
		}
	}

}
