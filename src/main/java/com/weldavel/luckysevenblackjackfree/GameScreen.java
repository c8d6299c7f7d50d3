/*
 * Hosts the GL game: a GLSurfaceView drawn by GameRenderer over a VideoPokerGame engine, with
 * labels, gameplay widgets and an AdContainer in the same layout. The engine reports back through
 * Handlers created on the main thread, so label refreshes, the options menu, analytics, dialogs
 * and window-flag changes run there. onCreate sets all of this up only when a current profile
 * exists. onResume restarts the GL view and hides gameplay until the engine's gameplay message
 * arrives. The options menu is offered only while gameplay is visible.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weldavel.ads.AdContainer;

/**
 * Runs the GL game view and turns messages from VideoPokerGame into UI work: labels, dialogs, window
 * flags and the options menu.
 */
public class GameScreen extends Activity {
	private GLSurfaceView glView;
	private VideoPokerGame engine;
	/**
	 * Built on the first showPaytable call and reused after that.
	 */
	private Dialog paytableDialog;
	/**
	 * gameplayActive tracks the visibility set by setGameplayVisible and decides whether the
	 * options menu is offered. noProfile records that onCreate skipped engine setup, so onResume
	 * finishes the activity.
	 */
	private boolean gameplayActive, noProfile;
	private FirebaseAnalytics analytics;

	/**
	 * Package-private. It is null when onCreate found no profile, and only the menu's settings
	 * item uses it.
	 */
	SettingsDialog settingsDialog;

	/**
	 * Passes down, up and move events to the engine in view coordinates. Any other action, such as
	 * cancel, returns false so the view treats it as unhandled.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			boolean handled = true;
			int action = e.getAction();
			if((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_MOVE)) {
				float x = e.getX();
				float y = e.getY();
				if(action == MotionEvent.ACTION_DOWN) {
					engine.onTouchDown(x, y);
				}
				else if(action == MotionEvent.ACTION_UP) {
					engine.onTouchUp(x, y);
				}
				else {
					engine.onTouchMove(x, y);
				}
			}
			else {
				handled = false;
			}
			return handled;
		}
	};

	/**
	 * Codes from the engine: 0 refreshes the labels, 1 opens the options menu, and 2 logs a Deal
	 * analytics event with the message's data Bundle as its parameters. Any other code is ignored.
	 */
	private Handler messageHandler = new Handler() {
		@SuppressWarnings("ConstantConditions")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				refreshLabels();
			} else if(msg.what == 1) {
				openOptionsMenu();
			} else if (msg.what == 2) {
				analytics.logEvent("Deal", msg.getData());
			}
		}
	};

	/**
	 * Code 0 from the engine shows the not-enough-money dialog.
	 */
	private Handler fundsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				showInsufficientFundsDialog();
			}
		}
	};

	/**
	 * Code 0 reapplies the window flags, then shows the gameplay widgets and ad container, which
	 * also makes the options menu available again.
	 */
	private Handler gameplayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				applyWindowFlags();
				setGameplayVisible(true);
			}
		}
	};
	
	/**
	 * Given to SettingsDialog in onCreate. Code 0 reapplies the window flags from the engine's
	 * current settings.
	 */
	private Handler windowFlagsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				applyWindowFlags();
			}
		}
	};

	/**
	 * The fullscreen and keep-screen-on settings set the window flags of the same names. Each flag
	 * is set or cleared every call, so repeated calls are harmless.
	 */
	private void applyWindowFlags() {
		boolean fullscreen = engine.isFullscreen();
		boolean keepScreenOn = engine.isKeepScreenOn();
		Window window = getWindow();
		// One fullscreen flag is added and the opposite one cleared, so the two are never set
		// together.
		if(fullscreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		else {
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if(keepScreenOn) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Asks for confirmation, resets the current profile's money through ProfileManager, then
	 * refreshes the labels so the new balance shows at once.
	 */
	private void showResetBalanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Reset balance to $5000?").setCancelable(true)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   GameApplication app = (GameApplication) GameScreen.this.getApplication();
					   app.session.profiles.resetMoney();
					   refreshLabels();
				   }
			   }).setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
			   });
		builder.create().show();
	}
	
	private void showInsufficientFundsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage("You do not have enough money to make this bet.").setCancelable(true)
		       .setPositiveButton("Reset balance", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    		   showResetBalanceDialog();
		    		   dialog.cancel();
					}
			   }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {

		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Bet and win texts come from the engine and the balance from the current profile. engine must
	 * be non-null here, and every caller is reached only after onCreate found a profile.
	 */
	private void refreshLabels() {
		GameApplication app = (GameApplication)getApplication();
		ProfileManager mgr = app.session.profiles;
		
		TextView betLabel = findViewById(R.id.betLbl);
		TextView balanceLabel = findViewById(R.id.balanceLbl);
		TextView winLabel = findViewById(R.id.winResultStr);
		
		betLabel.setText(engine.getBetText());
		balanceLabel.setText(mgr.getMoneyText());
		
		winLabel.setText("Win: " + engine.getWinText());
	}
	
	private void createPaytableDialog() {
		paytableDialog = new Dialog(this);
		paytableDialog.setContentView(R.layout.paytable);
		paytableDialog.setCancelable(true);
	}
	
	private void showPaytable() {
		if(paytableDialog == null) {
			createPaytableDialog();
		}

		paytableDialog.setTitle(R.string.bonusPaytableTitle);
		paytableDialog.show();
	}

	/**
	 * Item ids 0 to 5 must match the cases in onOptionsItemSelected.
	 */
	public void addMenuItems(Menu menu) {
		MenuItem menuResetMoney = menu.add(Menu.NONE, 0, 0, "Reset Balance");
		menuResetMoney.setAlphabeticShortcut('r');
		menuResetMoney.setIcon(R.drawable.money);

		MenuItem menuStatistics = menu.add(Menu.NONE, 1, 0, "Statistics");
		menuStatistics.setAlphabeticShortcut('s');
		menuStatistics.setIcon(R.drawable.info_blue);

		MenuItem menuRules = menu.add(Menu.NONE, 2, 0, "Rules");
		menuRules.setAlphabeticShortcut('u');
		menuRules.setIcon(R.drawable.info_blue);

		MenuItem menuSettings = menu.add(Menu.NONE, 3, 0, "Appearance and Sound");
		menuSettings.setAlphabeticShortcut('a');
		menuSettings.setIcon(R.drawable.settings);

		MenuItem menuPaytable = menu.add(Menu.NONE, 4, 0, "Bonus Paytable");
		menuPaytable.setAlphabeticShortcut('p');
		menuPaytable.setIcon(R.drawable.info_blue);

		MenuItem menuMoreGames = menu.add(Menu.NONE, 5, 0, "More Games");
		menuMoreGames.setAlphabeticShortcut('m');
		menuMoreGames.setIcon(R.drawable.more_games_icon);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the hidden views' space in the layout. The stored flag is
	 * what onPrepareOptionsMenu checks.
	 */
	public void setGameplayVisible(boolean active) {
		LinearLayout widgets = findViewById(R.id.gameplayWidgets);
		widgets.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.gameAdContainer).setVisibility(active ? View.VISIBLE : View.INVISIBLE);
		gameplayActive = active;
	}
	
	@SuppressWarnings("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameplayActive = false;
        analytics = FirebaseAnalytics.getInstance(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before setContentView, because the platform throws if a window feature is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game);
		
		GameApplication app = (GameApplication)getApplication();
		// Without a usable profile, engine, glView and settingsDialog stay null. onResume then
		// finishes the activity, and onPause checks for null.
		if((app != null) && (app.session != null) && (app.session.profiles != null) && app.session.profiles.hasProfile()) {
			noProfile = false;
			
			// The engine gets the three handlers it calls back through; they run on the main
			// thread that created them.
			engine = new VideoPokerGame(messageHandler, gameplayHandler, fundsHandler);
			
			glView = findViewById(R.id.glview);
			glView.setRenderer(new GameRenderer(engine, getApplicationContext()));
			glView.setOnTouchListener(touchListener);
			
			// The settings dialog gets the engine and windowFlagsHandler, so changed settings can
			// be applied to the window.
			settingsDialog = new SettingsDialog(engine, this, windowFlagsHandler);
		}
		else {
			noProfile = true;
		}
	}

	@SuppressWarnings("ResourceType")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case 0:
			showResetBalanceDialog();
			break;
		case 1:
			startActivity(new Intent(this, StatisticsScreen.class));
			break;
		case 2:
			startActivity(new Intent(this, RulesScreen.class));
			break;
		// settingsDialog exists here because these items are only added while gameplay is active,
		// which needs a profile.
		case 3:
			settingsDialog.show();
			break;
		case 4:
			showPaytable();
			break;
		case 5:
			StoreLauncher.openMoreGames(this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		// Stops the engine, pauses GL rendering, and tells the ad container its parent is inactive
		// so house ads rotate less often. onResume restores the GL view and the ad state.
		super.onPause();

		if(engine != null) {
			engine.stop();
		}
		if(glView != null) {
			glView.onPause();
		}
		((AdContainer)findViewById(R.id.gameAdContainer)).setParentActive(false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open, so items are not added twice and disappear once
		// gameplay is hidden. While hidden it is reported not ready, so the next open asks again.
		menu.clear();
		if(gameplayActive) {
			addMenuItems(menu);
		}
		return super.onPrepareOptionsMenu(menu) && gameplayActive;
	}

	@Override
	protected void onResume() {
		super.onResume();
		((AdContainer)findViewById(R.id.gameAdContainer)).setParentActive(true);

		if(noProfile) { // no profile selected, nothing to play
			finish();
		}
		else {
			// Pairs with glView.onPause in onPause; GLSurfaceView needs both calls to stop and
			// restart its render thread.
			glView.onResume();
			applyWindowFlags();

			// Settings and labels may have changed while paused.
			setGameplayVisible(false);
			refreshLabels();
		}
	}

	// Report at most a large screen layout while opening, so the options menu opens on extra large screens too.
	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// getConfiguration returns the resources' own Configuration object, so screenLayout is
			// saved here and written back after super returns. Setting it to LARGE also clears the
			// field's other bits during the call. For example, an extra large screen (size 4)
			// exceeds large (3), so it is reported as large while the menu opens.
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		}
		else {
			super.openOptionsMenu();
		}
	}
}
