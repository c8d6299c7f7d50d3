/*
 * Shows the about layout and wires four buttons to StoreLauncher listeners: the website, the
 * store, and two other games named by short suffixes.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class AboutScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		Button siteBtn = findViewById(R.id.btnWebsite);
		// Each listener is created with this activity as its context.
		siteBtn.setOnClickListener(StoreLauncher.websiteClickListener(this));
		
		Button marketBtn = findViewById(R.id.btnMarket);
		marketBtn.setOnClickListener(StoreLauncher.marketClickListener(this));

        Button jumboBtn = findViewById(R.id.tryVideoPokerBtn);
        jumboBtn.setOnClickListener(StoreLauncher.tryGameClickListener(this, "jumbovideopokerfree"));

        Button pokerBtn = findViewById(R.id.tryPokerSquareBtn);
        pokerBtn.setOnClickListener(StoreLauncher.tryGameClickListener(this, "pokersolitairefree"));
	}
}
