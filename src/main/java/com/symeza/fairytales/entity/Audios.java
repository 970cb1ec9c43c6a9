package com.symeza.fairytales.entity;

/**
 * One audio of a book. The natural order is by name, so a book's list is sorted by name.
 */
public class Audios implements Comparable<Audios> {

	private String name;
	private String fileName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public int compareTo(Audios another) {
		return name.compareTo(another.name);
	}
}
