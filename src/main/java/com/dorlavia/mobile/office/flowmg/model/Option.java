/*
 * Holds a named entry with data and path strings, folder and parent flags fixed at construction,
 * and mutable checked, encrypted and last-modified values. Entries order case-insensitively by
 * name through compareTo, so a list of them can be sorted with Collections.sort. Name, data and
 * path have getters only and cannot change after construction.
 */
package com.dorlavia.mobile.office.flowmg.model;

public class Option implements Comparable<Option> {
	private String name;
	private String data;
	private String path;
	private boolean folder;
	private boolean parent;
	private boolean isChecked = false;
	private boolean isEncrypt = false;
	private String lastModifyTime;

	/**
	 * Shorter constructors leave isChecked and isEncrypt at the false set by their initializers
	 * and lastModifyTime null.
	 */
	public Option(String n, String d, String p, boolean folder, boolean parent) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
	}

	public Option(String n, String d, String p, boolean folder, boolean parent,
			boolean isChecked) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
	}

	public Option(String n, String d, String p, boolean folder, boolean parent,
			boolean isChecked, boolean isEncrypt) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
		this.isEncrypt = isEncrypt;
	}

	public Option(String n, String d, String p, boolean folder, boolean parent,
			boolean isChecked, boolean isEncrypt, String lastModifyTime) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
		this.isEncrypt = isEncrypt;
		this.lastModifyTime = lastModifyTime;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setChecked(boolean ckecked) {
		isChecked = ckecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	public boolean isEncrypt() {
		return isEncrypt;
	}

	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	/**
	 * Compares lower-cased names, so "apple" sorts before "Banana" even though a plain compare
	 * puts it after, because 'a' is greater than 'B'; equal names ignoring case give 0. The other
	 * option's name must also be non-null, and lower-casing uses the default locale.
	 */
	@Override
	public int compareTo(Option o) {
		if (this.name != null)
			return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
		// Reached only when this option's name is null, which surfaces as IllegalArgumentException
		// instead of a NullPointerException.
		throw new IllegalArgumentException();
	}

	public boolean isFolder() {
		return folder;
	}

	public boolean isParent() {
		return parent;
	}
}
