package com.symeza.fairytales.entity;

/**
 * One entry of the download list: book index, audio index, progress in percent and status
 * ("1" loading, "2" done, "3" failed; empty before the download begins).
 */
public class PosNumber {

	private int position;
	private int aposition;
	private int progress;
	private String status = "";

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getAposition() {
		return aposition;
	}

	public void setAposition(int aposition) {
		this.aposition = aposition;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
