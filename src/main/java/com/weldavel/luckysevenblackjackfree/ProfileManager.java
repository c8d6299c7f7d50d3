package com.weldavel.luckysevenblackjackfree;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Manages the player profiles and their save files.
 * 
 */
public class ProfileManager {
	private Context context;
	
	/**
	 * One profile: its save file name and the player data loaded from that file.
	 */
	private class SaveSlot {
		/**
		 * Takes only the file name from the profiles index stream, then loads the player from that
		 * separate file.
		 */
		public SaveSlot(DataInputStream dataInput) throws IOException {
			// Read the save file name.
			this.saveName = dataInput.readUTF();
			try {
				// Open the input stream.
				FileInputStream fileIn = context.openFileInput(this.saveName);
				DataInputStream in = new DataInputStream(fileIn);
				try {
					// Eat the version number. There is currently no support for legacy save files.
					in.readInt();
					// Load the player data.
					this.data = new PlayerData(in);
				} catch (IOException e) {
					// A missing or unreadable save leaves data null, and loadProfiles leaves the
					// slot out of the list.
					data = null;
					e.printStackTrace();
				}
				in.close();
			} catch (FileNotFoundException e) {
				data = null;
			}
		}
		
		/**
		 * Builds a file name from the player name, the current millis and a random number,
		 * retrying until no file with that name exists.
		 */
		SaveSlot(String name) {
			Random rand = new Random();
			this.data = new PlayerData(name);
			do {
				this.saveName = (name + "_" + Long.toString(System.currentTimeMillis()) + Integer.toString(rand.nextInt(9999999)));
			} while (context.getFileStreamPath(this.saveName).exists());
		}
		
		public String getRoundSaveName() {
			return "save_" + this.saveName;
		}
		
		public void deleteRoundSave() {
			context.deleteFile(getRoundSaveName());
		}
		
		/**
		 * Overwrites the slot's file with version 1 followed by the player data. Failures are
		 * printed or ignored, never reported to the caller.
		 */
		public void writeToFile() {
			try {
				// Get the file output stream of the file that will contain the data.
				FileOutputStream fileOut = context.openFileOutput(this.saveName, Context.MODE_PRIVATE);
				// Wrap the output stream
				DataOutputStream out = new DataOutputStream(fileOut);
				try {
					out.writeInt(1); // Version Number
					this.data.save(out);
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				out.close();
			} catch (IOException e) {
				
			}
		}
		
		private String saveName;
		public PlayerData data;
	}
	
	/**
	 * Same order as the profiles index file. currentIndex points into this list, and -1 means
	 * nothing is selected.
	 */
	private ArrayList<SaveSlot> profileList = new ArrayList<SaveSlot>();
	private int currentIndex = -1;
	
	public ProfileManager(Context context) {
		this.context = context;
		loadProfiles();
	}
	
	/**
	 * Index format: int version 1, int count, then one UTF save name per slot. Player data is
	 * written separately by each slot.
	 */
	private void saveProfiles() {
		try {
			FileOutputStream fileOut = context.openFileOutput("profiles", Context.MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream(fileOut);
			try {
				int numSaves = profileList.size();
				out.writeInt(1); // Version number
				out.writeInt(numSaves);
				for (int i = 0; i < numSaves; i++)
					out.writeUTF(profileList.get(i).saveName);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * A missing index file or an unknown version leaves the list empty. A read error keeps the
	 * slots loaded before it.
	 */
	private void loadProfiles() {
		profileList.clear();
		try {
			FileInputStream fileIn = context.openFileInput("profiles");
			DataInputStream in = new DataInputStream(fileIn);
			try {
				int version = in.readInt();
				// Only version 1 of the file is supported.
				if (1 == version) {
					int numSaves = in.readInt();
					for (int i = 0; i < numSaves; i++) {
						SaveSlot slot = new SaveSlot(in);
						if (slot.data != null) profileList.add(slot);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			in.close();
		} catch (IOException e) {
			
		}
	}
	
	public int getProfileCount() {
		return profileList.size();
	}
	
	/**
	 * Many methods below call profileList.get(currentIndex) directly and throw on -1 or an
	 * out-of-range index.
	 */
	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}
	
	/**
	 * The new profile becomes current. Its save file is written before the index that lists it.
	 */
	public void addProfile(String name) {
		SaveSlot slot = new SaveSlot(name);
		currentIndex = profileList.size();
		profileList.add(slot);
		slot.writeToFile();
		saveProfiles();
	}
	
	/**
	 * Attempts to place a bet. The current player's money is checked to verify
	 * that he can afford to place it.
	 * @param bet The bet amount.
	 * @param leftOver The amount that must be left over after placing this bet
	 * 
	 * @returns True if can be placed, false otherwise.
	 */
	public boolean placeBet(int bet, int leftOver) {
		// Succeeds only if bet + leftOver <= money. For example, money 1000, bet 600, leftOver 500
		// is refused. The bet is deducted immediately but not saved.
		PlayerData data = profileList.get(currentIndex).data;
		if (bet + leftOver <= data.money) {
			data.money -= bet;
			data.wallet.addWagered(bet);
			data.wallet.updatePeak(data.money);
			return true;
		}
		return false;
	}
	
	public void renameProfile(String newName) {
		// An empty name is ignored. A valid name is written to the save file at once.
		if (newName.length() > 0) {
			SaveSlot slot = profileList.get(currentIndex);
			slot.data.name = newName;
			slot.writeToFile();
		}
	}
	
	/**
	 * Unlike placeBet, this check reserves no leftover amount.
	 */
	public boolean canAfford(int bet) {
		PlayerData data = profileList.get(currentIndex).data;
		return bet <= data.money;	
	}

	/**
	 * Each entry shows the name in bold on the first line and the formatted money on the second.
	 */
	public SpannableString[] getProfileNames() {
		int numProfiles = profileList.size();
		SpannableString[] items = new SpannableString[numProfiles];
		for (int i = 0; i < numProfiles; ++i) {
			PlayerData data = profileList.get(i).data;
			String name = data.name;
			items[i] = new SpannableString(name + "\n" + MoneyFormatter.formatDollars(data.money));
			items[i].setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
		}
		return items;
	}

	public String getProfileName() {
		return profileList.get(currentIndex).data.name;
	}

	/**
	 * Zero is skipped. Negative amounts subtract. Nothing is saved here.
	 */
	public void addMoney(int amount) {
		if (amount != 0) {
			PlayerData data = profileList.get(currentIndex).data;
			data.money += amount;
			data.wallet.updatePeak(data.money);
		}			
	}

	/**
	 * Deletes the save file and the profile's own file, drops the slot, clears the selection and
	 * rewrites the index. A profile must be selected.
	 */
	public void deleteProfile() {
		deleteCurrentSave();
		context.deleteFile(profileList.get(currentIndex).saveName);
		profileList.remove(currentIndex);
		currentIndex = -1;
		// Save the profiles
		saveProfiles();
	}

	public void deleteCurrentSave() {
		SaveSlot slot = profileList.get(currentIndex);
		slot.deleteRoundSave();
	}
	
	public int getMoney() {
		return profileList.get(currentIndex).data.money;
	}
	
	public String getMoneyText() {
		return MoneyFormatter.formatDollars(profileList.get(currentIndex).data.money);
	}
	
	public void resetMoney() {
		PlayerData data = profileList.get(currentIndex).data;
		data.resetMoney();
		data.wallet.updatePeak(data.money);
		saveCurrent();
	}
	
	public String getCurrentSaveName() {
		return profileList.get(currentIndex).getRoundSaveName();
	}
	
	public boolean hasSaveFile() {
		// Check if the file exists.
		String fileName = getCurrentSaveName();
		return context.getFileStreamPath(fileName).exists();
	}
	
	/**
	 * Does nothing when no profile is selected.
	 */
	public void saveCurrent() {
		if (currentIndex != -1)
			profileList.get(currentIndex).writeToFile();
	}
	
	public boolean hasProfile() {
		return currentIndex >= 0;
	}

	public void clearSessionStats() {
		if (currentIndex != -1) {
			SaveSlot slot = profileList.get(currentIndex);
			slot.data.clearSessionStats();
			slot.writeToFile();
		}
	}

	/**
	 * Returns null when no profile is selected. The same applies to getRules.
	 */
	public Wallet getWallet() {
		return currentIndex != -1 ? profileList.get(currentIndex).data.wallet : null;
	}

	public SaveFlags getRules() {
		return currentIndex != -1 ? profileList.get(currentIndex).data.rules : null;
	}
}
