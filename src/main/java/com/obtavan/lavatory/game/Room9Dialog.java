/*
 * Dialog with two wheels that both display the same text array and both start at item 26. Pressing
 * the enter button sets the public enter flag and leaves the dialog open, so another part of the
 * program has to check that flag. getResult returns the two selected indices, left wheel first.
 */
package com.obtavan.lavatory.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obtavan.lavatory.R;
import com.obtavan.lavatory.Toilets;
import com.obtavan.lavatory.engine.TextWhl;

import kk.wl.widget.WhlView;

public class Room9Dialog extends Dialog implements View.OnClickListener{
	
	protected WhlView answerLeft;
	protected WhlView answerRight;
	protected Button button;
	protected String[] textArray;
	/**
	 * Set only by the enter button. It does not dismiss the dialog.
	 */
	public boolean enter;
	
	public Room9Dialog(Context context, String[] text) {
		super(context);
		textArray = text;
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wheel_dialog_layout);
		
		answerLeft = (WhlView) findViewById(R.id.left);
	    // Both wheels get their own adapter over the same textArray, so their indices refer to the
	    // same entries.
	    answerLeft.setViewAdapter(new TextWhl(Toilets.getInstance(), textArray));
	    
	    answerRight = (WhlView) findViewById(R.id.right);
	    answerRight.setViewAdapter(new TextWhl(Toilets.getInstance(), textArray));
		
	    answerLeft.setCurrentItem(26);
	    answerRight.setCurrentItem(26);
	    
	    button = (Button) findViewById(R.id.wheel_enter);
	    button.setOnClickListener(this);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Reset on each show (onCreate runs once) so a reopened dialog does not report an earlier press.
		enter = false;
	}
	
	@Override
	public void onClick(View v){
		if(v == button){
			enter = true;
		}
	}
	
	/**
	 * Returns indices into textArray, not the texts themselves, read fresh on each call.
	 */
	public int[] getResult(){
		int ans[] = {answerLeft.getCurrentItem(), answerRight.getCurrentItem()};
		return ans;
	}
}
