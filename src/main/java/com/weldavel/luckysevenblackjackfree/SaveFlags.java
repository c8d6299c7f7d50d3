package com.weldavel.luckysevenblackjackfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Boolean settings flags
 */
public class SaveFlags {
	public boolean firstFlag;
	public boolean secondFlag;
	public boolean thirdFlag;

	public SaveFlags() {
		// thirdFlag is left at Java's default of false.
		firstFlag = secondFlag = false;
	}

	public SaveFlags(DataInputStream data) throws IOException {
		// The version is read and ignored. The order after it must match writeState.
		@SuppressWarnings("unused")
		final int version = data.readInt();

		firstFlag = data.readBoolean();
		secondFlag = data.readBoolean();
		thirdFlag = data.readBoolean();
	}

	public void writeState(DataOutputStream data) throws IOException {

		// Format version, then the three flags in the order the stream constructor reads them.
		data.writeInt(1);
		data.writeBoolean(firstFlag);
		data.writeBoolean(secondFlag);
		data.writeBoolean(thirdFlag);
	}

	
}
