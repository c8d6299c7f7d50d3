/*
 * Shows the rules layout, and finishes in onResume when onCreate found no loaded profile. When a
 * profile exists, onPause saves it through saveCurrent each time the screen leaves the foreground.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.os.Bundle;

public class RulesScreen extends Activity {

	private boolean shouldExit;
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.rules);
        GameApplication application = (GameApplication) getApplication();
        if (application == null || application.session == null || application.session.profiles == null || !application.session.profiles.hasProfile()) {
        	shouldExit = true;
        } else {
        	shouldExit = false;
        }
    };

	@Override
	protected void onPause() {
    	super.onPause();
    	// Skipped when shouldExit is set, because the application, session or profile manager may
    	// then be null.
    	if (!shouldExit) {
	        GameApplication application = (GameApplication) getApplication();
	        application.session.profiles.saveCurrent();
    	}
	}

	@Override
	protected void onResume() {
    	super.onResume();
    	if (shouldExit)
    		finish();
	}


}
