/*
 * Shows the session and lifetime statistics of the current profile's wallet as two text blocks.
 * onCreate fills both labels only when a profile is loaded; otherwise onResume finishes the
 * activity. The values are read once at creation and are not refreshed on resume.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StatisticsScreen extends Activity {

	private boolean shouldExit;
	
	private void showStatistics(Wallet wallet) {
		((TextView) findViewById(R.id.sessionStatsLbl)).setText(describe("This session", wallet.sessionStats));
		((TextView) findViewById(R.id.lifetimeStatsLbl)).setText(describe("Lifetime", wallet.lifetimeStats));
	}

	/**
	 * Puts the title first, then one line per field in the form "Hands: 12". The two money fields
	 * go through MoneyFormatter.formatDollars; the counts use Java's default number text.
	 */
	private static String describe(String title, Wallet.Tally tally) {
		return title
				+ "\nHands: " + tally.hands
				+ "\nWins: " + tally.wins
				+ "\nLosses: " + tally.losses
				+ "\nPushes: " + tally.pushes
				+ "\nBlackjacks: " + tally.blackjacks
				+ "\nDoubles: " + tally.doubles
				+ "\nDoubles won: " + tally.doublesWon
				+ "\nWin streak: " + tally.winStreak
				+ "\nLongest win streak: " + tally.longestWinStreak
				+ "\nLoss streak: " + tally.lossStreak
				+ "\nLongest loss streak: " + tally.longestLossStreak
				+ "\nPeak bankroll: " + MoneyFormatter.formatDollars(tally.peakBankroll)
				+ "\nTotal wagered: " + MoneyFormatter.formatDollars(tally.totalWagered);
	}
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.statistics);
        GameApplication application = (GameApplication) getApplication();
        // The checks short-circuit, so getWallet is reached only when the whole chain exists and a
        // profile is loaded.
        if (application == null || application.session == null || application.session.profiles == null || !application.session.profiles.hasProfile()) {
        	shouldExit = true;
        } else {
        	shouldExit = false;
        	showStatistics(application.session.profiles.getWallet());
        }
        
    };

	@Override
	protected void onResume() {
    	super.onResume();
    	if (shouldExit)
    		finish();
	}

}
