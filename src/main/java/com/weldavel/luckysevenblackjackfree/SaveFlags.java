/*
 * Holds three table-rule flags and stores them as a small binary record: writeState writes a
 * version int and then the three booleans, and the stream constructor reads them back in that same
 * order.
 */
package com.weldavel.luckysevenblackjackfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The table rules a profile plays by.
 */
public class SaveFlags {
	public boolean splitOnValue;
	public boolean doubleAnyTwo;
	public boolean dealerStandsSoft17;

	public SaveFlags() {
		// dealerStandsSoft17 is left at Java's default of false.
		splitOnValue = doubleAnyTwo = false;
	}

	/**
	 * The version value is read and ignored, so every record loads the same way. Reordering the
	 * fields here or in writeState misreads every later value.
	 */
	public SaveFlags(DataInputStream data) throws IOException {
		@SuppressWarnings("unused")
		final int version = data.readInt();

		splitOnValue = data.readBoolean();
		doubleAnyTwo = data.readBoolean();
		dealerStandsSoft17 = data.readBoolean();
	}

	public void writeState(DataOutputStream data) throws IOException {

		data.writeInt(1);
		data.writeBoolean(splitOnValue);
		data.writeBoolean(doubleAnyTwo);
		data.writeBoolean(dealerStandsSoft17);
	}

	
}
