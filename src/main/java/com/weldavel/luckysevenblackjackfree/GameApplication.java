/*
 * Creates the GameContext, which activities reach through getApplication(), when the process
 * starts.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Application;

public class GameApplication extends Application {
	public GameContext session;
	
	@Override
	public void onCreate() {
		super.onCreate();
		session = new GameContext(this);
	}
}
