/*
 * Holds one player's name, money, starting money, rule flags and wallet, read from and written to
 * a data stream. The stream constructor must read fields in exactly the order save writes them.
 */
package com.weldavel.luckysevenblackjackfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerData {
	PlayerData(DataInputStream dataInput) throws IOException {
		name = dataInput.readUTF();
		money = dataInput.readInt();
		startingMoney = dataInput.readInt();
		rules = new SaveFlags(dataInput);
		wallet = new Wallet(dataInput);
	}

	PlayerData(String name) {
		// An empty name becomes "Player"; a null name throws here.
		if (name.equals(""))
			this.name = "Player";
		else
			this.name = name;
		// New profiles start with 500000; resetMoney restores money to this but leaves
		// startingMoney unchanged.
		money = 500000;
		startingMoney = money;
		rules = new SaveFlags();
		wallet = new Wallet();
	}
	
	public void resetMoney() {
		money = 500000;
	}
	
	public void save(DataOutputStream dataOutput) throws IOException {
		dataOutput.writeUTF(this.name);
		dataOutput.writeInt(this.money);
		dataOutput.writeInt(this.startingMoney);
		this.rules.writeState(dataOutput);
		this.wallet.write(dataOutput);
	}

	public void clearSessionStats() {
		this.wallet.clearStats();
	}

	public Wallet wallet;
	public String name;
	public int money;
	public int startingMoney;
	public SaveFlags rules;
}
