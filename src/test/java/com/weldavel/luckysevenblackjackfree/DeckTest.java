/*
 * Tests Deck's shoe of 312 cards. Shuffling deals each card id 1 to 52 exactly six times, and the
 * next nextCard after that throws IndexOutOfBoundsException. writeState and readState carry the
 * card order and the next position. The state stream is a card count, the next index, then the
 * card ids, which the first test writes by hand.
 */
package com.weldavel.luckysevenblackjackfree;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class DeckTest {

    private static int[] countIds(Deck deck, int cards) {
        // The array has 53 slots so that card ids index it directly; slot 0 stays zero.
        int[] seen = new int[53];
        for (int i = 0; i < cards; i++) {
            seen[deck.nextCard()]++;
        }
        try {
            // After all the cards have been drawn, one more draw must throw instead of wrapping
            // around.
            deck.nextCard();
            fail("a card past the shoe");
        } catch (IndexOutOfBoundsException expected) {
            // the shoe is empty
        }
        return seen;
    }

    private static int[] sixOfEach() {
        int[] six = new int[53];
        // Slots 1 to 52 get six each and slot 0 stays zero, making 6 × 52 = 312 cards.
        java.util.Arrays.fill(six, 1, 53, 6);
        return six;
    }

    @Test
    public void shuffleDealsSixDecksOfEveryIdEvenAfterARestoredShortList() throws IOException {
        Deck deck = new Deck();
        deck.shuffle();
        assertArrayEquals(sixOfEach(), countIds(deck, 312));
        deck.shuffle();
        assertArrayEquals(sixOfEach(), countIds(deck, 312));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // This restored state lists only two cards, both id 7, with the next index at 0. Shuffling
        // afterwards must still build a full 312-card shoe.
        out.writeInt(2);
        out.writeInt(0);
        out.writeInt(7);
        out.writeInt(7);
        Deck restored = new Deck();
        restored.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        restored.shuffle();
        assertArrayEquals(sixOfEach(), countIds(restored, 312));
    }

    @Test
    public void savedStateKeepsOrderAndNextIndex() throws IOException {
        Deck deck = new Deck();
        deck.shuffle();
        // Five draws before saving make the saved next index 5 rather than 0.
        for (int i = 0; i < 5; i++) {
            deck.nextCard();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        deck.writeState(new DataOutputStream(bytes));
        Deck back = new Deck();
        back.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The restored deck must continue from the sixth card and match the original on each of
        // the remaining 307 draws.
        for (int i = 5; i < 312; i++) {
            assertEquals("card " + i, deck.nextCard(), back.nextCard());
        }
    }
}
