package com.symeza.fairytales.entity;

import java.util.List;

/**
 * One book of the list answer, as fastjson fills it by field name.
 */
public class Details {

	private String bookName;
	private List<Audios> audios;

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public List<Audios> getAudios() {
		return audios;
	}

	public void setAudios(List<Audios> audios) {
		this.audios = audios;
	}
}
