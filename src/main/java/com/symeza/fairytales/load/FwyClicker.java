/*
 * A click listener that stores a progress bar and a position; onClick is empty, so clicks do
 * nothing.
 */
package com.symeza.fairytales.load;

import android.view.View;
import android.widget.ProgressBar;

public class FwyClicker implements View.OnClickListener {

	public ProgressBar pb;
	public int position;
	
	public FwyClicker(ProgressBar pb,int position){
		this.pb = pb;
		this.position=position;
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
