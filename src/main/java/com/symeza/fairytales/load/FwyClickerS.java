/*
 * A click listener that stores position and aposition; onClick is empty, so clicks do nothing.
 */
package com.symeza.fairytales.load;

import android.view.View;

public class FwyClickerS implements View.OnClickListener {

	public int position;
	public int aposition;
	
	public FwyClickerS(int position,int aposition){
		this.position=position;
		this.aposition = aposition;
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
