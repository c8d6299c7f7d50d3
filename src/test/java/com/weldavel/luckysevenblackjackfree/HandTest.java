/*
 * Checks Hand scoring for card ids added in order under a SaveFlags rule set. Each assertion reads
 * the hand's public score fields: the hard total, a soft total that is 0 when no ace can count
 * eleven, the finished and busted flags, blackjack, and canDouble and canSplit. A dealer hand with
 * hideSecond set scores only its shown card until reveal(). writeState and readState must bring
 * back cards, the hidden flag and the score together.
 */
package com.weldavel.luckysevenblackjackfree;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Card ids 1..52: rank ((id-1) % 13) + 1, suit (id-1) / 13; 14, 27, 40 are aces, 26, 39, 52 kings. */
public class HandTest {

    private static Hand hand(SaveFlags rules, int... cards) {
        Hand h = new Hand(rules);
        for (int c : cards) {
            h.addCard(c);
        }
        return h;
    }

    private static Hand hand(int... cards) {
        // Default SaveFlags, which the double and split test treats as the plain rules.
        return hand(new SaveFlags(), cards);
    }

    private static void totals(Hand h, int total, int soft) {
        assertEquals("total", total, h.score.total);
        assertEquals("soft total", soft, h.score.softTotal);
    }

    @Test
    public void totalsCountFacesAsTenAndOneAceAsElevenWhileItFits() {
        // Ten and six give a soft total of 0, since no ace is present to count eleven.
        totals(hand(10, 6), 16, 0);
        totals(hand(52, 25), 20, 0);          // K, Q of the fourth and second suits
        Hand soft = hand(1, 6);
        // Ace and six: hard 7, soft 17.
        totals(soft, 7, 17);
        soft.addCard(9);                      // A,6,9: the ace must count 1
        totals(soft, 16, 0);
        Hand aces = hand(1, 40, 22);          // A, A, 9
        // Only one ace counts eleven: 1+1+9 = 11 hard, and 11+1+9 = 21 soft.
        totals(aces, 11, 21);
        Hand sevens = hand(7, 20, 33);        // a hard 21 ends the hand
        assertTrue(sevens.score.finished);
        assertFalse(sevens.score.busted);
        // The ace arrives after 15, and 26 would bust, so the soft total is 0.
        totals(hand(10, 5, 1), 16, 0);        // a late ace that does not fit
        // King, queen and two make 22, which is both busted and finished.
        Hand bust = hand(13, 12, 2);
        assertTrue(bust.score.busted);
        assertTrue(bust.score.finished);
        assertFalse(hand(10, 9).score.finished);
    }

    @Test
    public void blackjackNeedsTwoShownCardsAndHoleCardStaysHiddenUntilReveal() {
        assertTrue(hand(40, 26).score.blackjack);        // A, K
        assertTrue(hand(11, 14).score.blackjack);        // J, A
        // Ace, five and five reach soft 21, but a blackjack needs exactly two cards.
        Hand three = hand(1, 5, 5);
        assertFalse(three.score.blackjack);
        assertEquals(21, three.score.softTotal);
        // Ten and king make 20, which is not a blackjack.
        assertFalse(hand(10, 13).score.blackjack);

        Hand dealer = new Hand(new SaveFlags());
        // Set before the cards are added, so the second card dealt is the hidden one.
        dealer.hideSecond = true;
        dealer.addCard(1);
        dealer.addCard(13);
        // Only the shown ace counts until reveal, giving 1 hard and 11 soft.
        totals(dealer, 1, 11);
        assertFalse(dealer.score.blackjack);
        // isBlackjack() looks at the hidden card too, while score.blackjack waits for reveal().
        assertTrue(dealer.isBlackjack());
        dealer.reveal();
        totals(dealer, 11, 21);
        assertTrue(dealer.score.blackjack);
    }

    @Test
    public void doubleAndSplitFollowTheRuleFlags() {
        SaveFlags plain = new SaveFlags();
        // Under plain rules only hard 9 to 11 on two cards may double.
        assertTrue(hand(plain, 5, 4).score.canDouble);   // 9
        assertTrue(hand(plain, 5, 6).score.canDouble);   // 11
        assertFalse(hand(plain, 4, 4).score.canDouble);  // 8
        assertFalse(hand(plain, 5, 7).score.canDouble);  // 12
        // Ace and eight total 9 hard, but soft 19 bars the double.
        assertFalse(hand(plain, 1, 8).score.canDouble);  // 9, but soft 19
        // Ids 3, 16 and 29 are threes of three suits, totalling 9, yet three cards allow neither a
        // double nor a split.
        Hand three = hand(plain, 3, 16, 29);              // 9 of three equal ranks: two cards only
        assertFalse(three.score.canDouble);
        assertFalse(three.score.canSplit);

        SaveFlags anyTwo = new SaveFlags();
        anyTwo.doubleAnyTwo = true;
        assertTrue(hand(anyTwo, 1, 8).score.canDouble);

        assertTrue(hand(plain, 13, 26).score.canSplit);  // K, K
        // Plain rules split only equal ranks, not a king with a ten.
        assertFalse(hand(plain, 13, 10).score.canSplit); // K, 10: same value only

        SaveFlags byValue = new SaveFlags();
        byValue.splitOnValue = true;
        // splitOnValue lets any two ten-valued cards split, but not a king with a nine.
        assertTrue(hand(byValue, 13, 10).score.canSplit);
        assertFalse(hand(byValue, 13, 9).score.canSplit);
    }

    @Test
    public void savedStateRestoresCardsHiddenCardAndScore() throws IOException {
        Hand dealer = new Hand(new SaveFlags());
        dealer.hideSecond = true;
        // Id 27 is the third suit's ace and id 12 a queen, so revealing them makes a blackjack.
        dealer.addCard(27);
        dealer.addCard(12);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        dealer.writeState(new DataOutputStream(bytes));

        // Starts from three other cards to show readState replaces the hand's cards rather than
        // adding to them.
        Hand back = hand(5, 5, 5);
        back.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, back.getCardCount());
        assertEquals(27, back.getCard(0));
        assertEquals(12, back.getCard(1));
        assertTrue(back.hideSecond);
        totals(back, 1, 11);
        back.reveal();
        assertTrue(back.score.blackjack);
    }
}
