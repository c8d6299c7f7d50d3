package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.os.Bundle;

public class StatisticsScreen extends Activity {

	private boolean shouldExit;
	
	private void showStatistics(Wallet wallet) {

	}
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.statistics);
        GameApplication application = (GameApplication) getApplication();
        // Statistics are read only when the profile check passes; otherwise onResume closes the
        // screen.
        if (application == null || application.gameData == null || application.gameData.profileManager == null || !application.gameData.profileManager.hasProfile()) {
        	shouldExit = true;
        } else {
        	shouldExit = false;
        	showStatistics(application.gameData.profileManager.getWallet());
        }
        
    };

	@Override
	protected void onResume() {
    	super.onResume();
    	// Closes at once when the profile check in onCreate failed.
    	if (shouldExit)
    		finish();
	}

}
