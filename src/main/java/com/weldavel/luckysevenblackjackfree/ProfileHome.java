/*
 * Profile menu screen showing the current profile's name and balance, with buttons for a new game,
 * resuming, instructions, resetting the balance, a promo image and an options dialog (rename,
 * delete). onCreate checks that the application, session and profile manager exist and that a
 * profile is loaded. If any check fails it only sets shouldExit, and onResume then finishes the
 * activity without touching the profiles. Otherwise every onResume picks a new promo image and
 * rereads the labels. The options and name dialogs are built on first use and then reused.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class ProfileHome extends Activity {

	/**
	 * Set by refreshAdImage and read by adClickListener, so a click launches the promo that
	 * matches the image on screen.
	 */
	private int adImageIndex;
	private Dialog optionsDialog;
	private Dialog nameDialog;
	
	/**
	 * Written once in onCreate and read in each onResume; true means no profile is available, so
	 * the screen closes instead of reading profile data.
	 */
	private boolean shouldExit;
	
	
    /**
     * The options dialog is built on the first click and reused after that, so its button
     * listeners are attached only once.
     */
    private View.OnClickListener profileOptionsListener = new View.OnClickListener() {
    	public void onClick(View view) {
    		if (optionsDialog == null)
    			createOptionsDialog();
    		optionsDialog.show();
    	}
    };
    
    private View.OnClickListener deleteProfileListener = new View.OnClickListener() {
    	public void onClick(View view) {
    		confirmDelete();
    	}
    };
    
    /**
     * Reached from the rename button inside the options dialog. nameDialog must exist before
     * fillNameField looks up its text box, so it is created first.
     */
    private View.OnClickListener renameProfileListener = new View.OnClickListener() {
    	public void onClick(View view) {
    		if (nameDialog == null)
    			createNameDialog();
    		fillNameField();
    		nameDialog.show();
    	}
    };
    

    
    private View.OnClickListener resetBalanceListener = new View.OnClickListener() {
    	public void onClick(View view) {
    		confirmReset();
    	}
    };
    
    
    /**
     * Clears the current save and session statistics before opening GameScreen. The resume button
     * opens the same screen without clearing them.
     */
    private View.OnClickListener gotoGameListener = new View.OnClickListener() {
    	public void onClick(View view) {
    		GameApplication application = (GameApplication) getApplication();
    		application.session.profiles.deleteCurrentSave();
    		application.session.profiles.clearSessionStats();
    		Intent tableTopScreen = new Intent();
    		tableTopScreen.setClass(getApplicationContext(), GameScreen.class);
    		startActivity(tableTopScreen);
    	}
    };
    
    private View.OnClickListener instructionsListener = new View.OnClickListener() {
    	public void onClick(View view) {
            Intent instructionsScreen = new Intent();
            instructionsScreen.setClass(getApplicationContext(), InstructionsScreen.class);
            startActivity(instructionsScreen);
    	}
    };
    
    
    private View.OnClickListener resumeGameListener = new View.OnClickListener() {
    	public void onClick(View view) {
            Intent gameScreen = new Intent();
            gameScreen.setClass(getApplicationContext(), GameScreen.class);
            startActivity(gameScreen);
    	}
    };
    
    /**
     * Uses the index chosen at the last onResume, so the click opens the promo whose image is
     * currently shown.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PromoBanners.launchPromo(ProfileHome.this, adImageIndex);
		}
    };
    
	/**
	 * Called from onResume and after a rename or a balance reset, so the labels always show
	 * ProfileManager's current values.
	 */
	private void refreshLabels() {
		
		ProfileManager pm = ((GameApplication)getApplication()).session.profiles;
    	TextView profileTitle = findViewById(R.id.profileTitle);
    	TextView profileBalance = findViewById(R.id.profileBalanceLbl);
    	profileTitle.setText(pm.getProfileName());
    	profileBalance.setText(pm.getMoneyText());
    	
    	Button btnResume = findViewById(R.id.resumeGameBtn);
    	// GONE removes the resume button from the layout entirely when there is no save file,
    	// rather than leaving an empty gap.
    	btnResume.setVisibility(pm.hasSaveFile() ? View.VISIBLE : View.GONE);
	}
	
	
	
	
	
	/**
	 * On "Yes", the profile is deleted, the options dialog holding the delete button is closed,
	 * and this activity finishes, because the profile it shows no longer exists.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to permanently delete this profile?")
			   .setCancelable(true)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   GameApplication application = (GameApplication) getApplication();
					   application.session.profiles.deleteProfile();
					   optionsDialog.dismiss();
					   finish();
				   }
			   })
			   .setNegativeButton("No", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.cancel();
				   }
		   });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void fillNameField() {
		GameApplication application = (GameApplication) getApplication();
		String currentName = application.session.profiles.getProfileName();
		EditText nameBox = nameDialog.findViewById(R.id.plyName);
		nameBox.setText(currentName);
		// Selecting the whole current name lets the first keystroke replace it.
		nameBox.setSelection(0, currentName.length());
	}
	
	/**
	 * The text is passed to renameProfile exactly as typed, then the labels are refreshed to show
	 * the new name.
	 */
	private void saveName() {
		GameApplication application = (GameApplication) getApplication();
		TextView nameBox = nameDialog.findViewById(R.id.plyName);
		String name = nameBox.getText().toString(); 
		application.session.profiles.renameProfile(name);
		refreshLabels();
	}
	
	private void createNameDialog() {
		nameDialog = new Dialog(this);
		nameDialog.setContentView(R.layout.profile_name);
		nameDialog.setTitle("Enter your new name");
		nameDialog.setCancelable(true);
		
		Button btnSave = nameDialog.findViewById(R.id.createProfileBtn);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveName();
				nameDialog.dismiss();
			};
		});
    	
		//Also save when the keyboard's return key is pressed
    	TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is the action reported for the return key. Returning true consumes it;
				// other actions return false so the editor handles them normally.
				if (actionId == EditorInfo.IME_NULL) {
					saveName();
					nameDialog.dismiss();
					return true;
				}
				return false;
			}
		};
		
		EditText nameBox = nameDialog.findViewById(R.id.plyName);
		nameBox.setOnEditorActionListener(enterListener);
	}
	
	/**
	 * On "Yes", resetMoney updates the profile and refreshLabels shows the new balance at once.
	 */
	private void confirmReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Reset balance to $5000?")
			   .setCancelable(true)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   GameApplication application = (GameApplication) getApplication();
					   application.session.profiles.resetMoney();
					   refreshLabels();
				   }
			   })
			   .setNegativeButton("No", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.cancel();
				   }
			   });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	
	private void createOptionsDialog() {

		optionsDialog = new Dialog(this);
		optionsDialog.setContentView(R.layout.profile_options);
		optionsDialog.setTitle("Profile Options");
		optionsDialog.setCancelable(true);
		
		Button btnRename = optionsDialog.findViewById(R.id.renameProfileBtn);
		btnRename.setOnClickListener(renameProfileListener);
		
		Button btnDelete = optionsDialog.findViewById(R.id.delProfileBtn);
		btnDelete.setOnClickListener(deleteProfileListener);
	}
	
	/**
	 * A new random promo index is chosen on every resume, and the image and the click target are
	 * updated together.
	 */
	private void refreshAdImage() {
		adImageIndex = PromoBanners.randomBannerIndex();
    	Resources rm = getResources();    	
    	ImageButton adImage = findViewById(R.id.btnResultsAd);
    	adImage.setImageDrawable(rm.getDrawable(PromoBanners.getBannerResource(adImageIndex)));
	}
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.profile_home);
        
        GameApplication application = (GameApplication) getApplication();
        // The checks run left to right, so a null application, session or profile manager stops
        // evaluation before the next field is read.
        if (application == null || application.session == null || application.session.profiles == null || !application.session.profiles.hasProfile()) {
        	shouldExit = true;
        } else {
            shouldExit = false;
        	
	        Button btnOptions = findViewById(R.id.profileOptionsBtn);
	        btnOptions.setOnClickListener(profileOptionsListener);
	        
	        Button btnReset = findViewById(R.id.resetBalanceBtn);
	        btnReset.setOnClickListener(resetBalanceListener);
	        
	        Button btnResume = findViewById(R.id.resumeGameBtn);
	        btnResume.setOnClickListener(resumeGameListener);
	        
	        Button btnGotoGame = findViewById(R.id.gotoGameBtn);
	        btnGotoGame.setOnClickListener(gotoGameListener);
	        
	        Button btnInstructions = findViewById(R.id.instructionsBtn);
	        btnInstructions.setOnClickListener(instructionsListener);
	        
	        ImageButton btnAd = findViewById(R.id.btnResultsAd);
	        btnAd.setOnClickListener(adClickListener);
        }
    };

	@Override
	protected void onResume() {
    	super.onResume();
    	// Finishing here rather than in onCreate keeps the handling in one place for both a fresh
    	// start and a return to this screen.
    	if (shouldExit)
    		finish();
    	else {
    		refreshAdImage();
    		refreshLabels();
    	}
	}


}
