/*
 * Holds a shoe of card values 1 to 52 repeated for six decks, dealt in order from nextIndex after
 * a shuffle, and saved or restored through data streams.
 */
package com.weldavel.luckysevenblackjackfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class Deck {

	private ArrayList<Integer> cards;
	private int nextIndex;
	private int deckCount = 0;

	Deck() {
		cards = new ArrayList<>();
	}

	private void fillDeck() {
		cards.clear();
		for (int deck = 0; deck < 6; ++deck) {
			for (int card = 1; card <= 52; ++card) {
				cards.add(card);
			}
		}
		deckCount = 6;
	}

	public void shuffle() {
		// readState sets deckCount to 0, so the next shuffle rebuilds the full 312-card shoe.
		if (deckCount != 6) fillDeck();
		Collections.shuffle(cards);
		nextIndex = 0;
	}

	public void readState(DataInputStream inputStream) throws IOException {
		int count = inputStream.readInt();
		nextIndex = inputStream.readInt();
		deckCount = 0;
		cards.clear();
		for (int n = 0; n < count; ++n) {
			cards.add(inputStream.readInt());
		}
	}

	/**
	 * Writes the count, then nextIndex, then each card, the order readState reads them back.
	 */
	public void writeState(DataOutputStream outputStream) throws IOException {
		int count = cards.size();
		outputStream.writeInt(count);
		outputStream.writeInt(nextIndex);
		for (int n = 0; n < count; ++n) {
			outputStream.writeInt(cards.get(n));
		}
	}

	/**
	 * Past the end of the list, ArrayList.get throws IndexOutOfBoundsException.
	 */
	public int nextCard() {
		return cards.get(nextIndex++);
	}

}
