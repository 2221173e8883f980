/*
 * One row of the file explorer list: display name, detail text, modification date text, absolute
 * path and a drawable id, sortable by name.
 */
package com.fenvinix.contactsimporter;

import java.util.Locale;

public class ExplorerItem implements Comparable<ExplorerItem> {
	private String name;
	private String data;
	private String date;
	private String path;
	private int imageId;

	public ExplorerItem(final String n, final String d, final String dat, final String p, final int img) {
		name = n;
		data = d;
		date = dat;
		path = p;
		imageId = img;
	}

	/**
	 * Orders by name lowercased in the US locale, so "data" sorts before "Zip"; a null name on
	 * this item throws IllegalArgumentException.
	 */
	@Override
	public int compareTo(final ExplorerItem o) {
		if (name != null) {
			return name.toLowerCase(Locale.US).compareTo(o.getName().toLowerCase(Locale.US));
		}
		throw new IllegalArgumentException();
	}

	public String getData() {
		return data;
	}

	public String getDate() {
		return date;
	}

	public int getImage() {
		return imageId;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
