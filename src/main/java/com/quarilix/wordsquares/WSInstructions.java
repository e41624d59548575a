/*
 * Displays the instructions layout and does nothing else.
 */
package com.quarilix.wordsquares;

import android.app.Activity;
import android.os.Bundle;

public class WSInstructions extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ws_instructions);
	}
}
