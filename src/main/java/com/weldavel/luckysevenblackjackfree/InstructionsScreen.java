/*
 * Shows the instructions layout and has no other behavior.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.os.Bundle;

public class InstructionsScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions);
	}
}
