/*
 * Dialog that edits the game's card back, table colour, sound, fullscreen and keep-screen-on
 * settings, reading each from the game object and writing changes straight back to it. show builds
 * the dialog once; on every call it then moves both spinners to the game's current values before
 * showing. Fullscreen and keep-screen-on changes also send an empty message with what 0 to the
 * handler given by the activity; sound changes send nothing.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

public class SettingsDialog {

	private VideoPokerGame game;
	private Dialog dialog;
	private Activity activity;
	
	/**
	 * Receives message 0 after a fullscreen or keep-screen-on change; a Handler delivers it on its
	 * own looper's thread.
	 */
	private Handler handler;
	
	SettingsDialog(VideoPokerGame game, Activity activity, Handler handler) {
		this.handler = handler;
		this.activity = activity;
		this.game = game;
	}
	
	/**
	 * Android spinners also report a selection when first laid out and after setSelection, so
	 * setCardStyle can be called with the value it already holds.
	 */
	private class BackStyleListener implements AdapterView.OnItemSelectedListener {

	    /**
	     * The spinner position is passed to setCardStyle as is. It indexes card_col_array.
	     */
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	game.setCardStyle(pos);
	    }

	    /**
	     * An empty selection leaves the game's setting unchanged.
	     */
	    public void onNothingSelected(AdapterView<?> parent) {
	    	;
	    }
	}
	
	/**
	 * Spinners also fire this on first layout and after setSelection, so setTableColor may receive
	 * a value it already holds.
	 */
	private class TableColorListener implements AdapterView.OnItemSelectedListener {

	    /**
	     * The spinner position is passed to setTableColor as is. It indexes table_col_array.
	     */
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	game.setTableColor(pos);
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	    	;
	    }
	}
	
	
	/**
	 * cancel closes the dialog the same way the back key does; no cancel listener is set here.
	 */
	private View.OnClickListener closeListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.cancel();
		}
	};
	
	
	/**
	 * Runs only once per SettingsDialog, so each listener is attached a single time. The spinner
	 * adapters take their entries from string-array resources.
	 */
	private void buildDialog() {
		
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.settings);
		dialog.setCancelable(true);
		dialog.setTitle("Appearance and Sound settings");
		
		Spinner backStyleSpin = dialog.findViewById(R.id.backStyleSpin);
		ArrayAdapter<CharSequence> adaptBacks = ArrayAdapter.createFromResource(
				activity, R.array.card_col_array, android.R.layout.simple_spinner_item);
		adaptBacks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backStyleSpin.setAdapter(adaptBacks);
		backStyleSpin.setOnItemSelectedListener(new BackStyleListener());
		
		Spinner tableColSpin = dialog.findViewById(R.id.tableColSpin);
		ArrayAdapter<CharSequence> adaptColors = ArrayAdapter.createFromResource(
				activity, R.array.table_col_array, android.R.layout.simple_spinner_item);
		adaptColors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tableColSpin.setAdapter(adaptColors);
		tableColSpin.setOnItemSelectedListener(new TableColorListener());
		
		CheckBox soundChk = dialog.findViewById(R.id.soundChk);
		// The box is checked before its listener is attached, so this initial value does not call
		// setSoundOn.
		soundChk.setChecked(game.isSoundOn());
		soundChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                game.setSoundOn(isChecked);
            }
        });
		
		CheckBox fullscreenChk = dialog.findViewById(R.id.fullscreenChk);
		// Set before the listener is attached, so the starting state sends no handler message.
		fullscreenChk.setChecked(game.isFullscreen());
		fullscreenChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The game is updated before the message is sent, so whatever handles message 0
                // reads the new value.
                game.setFullscreen(isChecked);
	            handler.sendEmptyMessage(0);
            }
        });
		
		CheckBox keepScreenOnChk = dialog.findViewById(R.id.keepscreenOnChk);
		// Like fullscreen, the starting state is applied before the listener is attached and
		// triggers nothing.
		keepScreenOnChk.setChecked(game.isKeepScreenOn());
		keepScreenOnChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                game.setKeepScreenOn(isChecked);
	            handler.sendEmptyMessage(0);
            }
        });
		
		Button closeBtn = dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(closeListener);
		
	}
	
	/**
	 * getCardStyle and getTableColor must fall within their spinner's array. A changed selection fires the
	 * item listeners, which write the value back through setCardStyle and setTableColor.
	 */
	private void syncSelections() {
		Spinner backStyleSpin = dialog.findViewById(R.id.backStyleSpin);
		backStyleSpin.setSelection(game.getCardStyle());
		
		Spinner tableColSpin = dialog.findViewById(R.id.tableColSpin);
		tableColSpin.setSelection(game.getTableColor());
		
	}
	
	/**
	 * The dialog is built lazily. The spinners are resynced on every show because the game's
	 * values may have changed since the last one.
	 */
	public void show() {
		if (dialog == null)
			buildDialog();
		syncSelections();
		dialog.show();
	}
	
}
