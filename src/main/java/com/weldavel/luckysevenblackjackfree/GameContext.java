/*
 * Bundles the application with a ProfileManager, which loads saved profiles when built.
 */
package com.weldavel.luckysevenblackjackfree;

public class GameContext {
	GameApplication app;
	ProfileManager profiles;
	
	public GameContext(GameApplication app) {
		this.app = app;
		profiles = new ProfileManager(app.getApplicationContext());
	}
}
