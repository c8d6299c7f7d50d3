/*
 * Drives TableScene from chosen positions by writing a round in writeState's byte layout and
 * loading it with readState, so a test fixes the phase, the hands and the order of the next cards.
 * Card ids turn into blackjack values through value(): (id - 1) % 13 + 1, capped at 10. So 1 and
 * 14 are aces, 8 and 21 are eights, and 11 to 13 count 10. update(ms) moves the timed dealing
 * along. It returns 0 while cards are still moving, 2 when the player must choose and 1 once the
 * round is decided. The single rules object is passed to every table a test builds, so changing a
 * flag affects the tables built after it.
 */
package com.weldavel.luckysevenblackjackfree;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TableSceneTest {
    /**
     * Phase codes read by readState, and the activeHand values for the first hand and the dealer.
     */
    private static final int DEALING = 1, CHOICE = 2, NEXT = 4, DONE = 5;
    private static final int FIRST = 0, DEALER = 2;
    private static final int[] NONE = {};

    /**
     * Shared by every table this test instance builds, so a flag set partway through a test holds
     * for the tables after it.
     */
    private SaveFlags rules = new SaveFlags();

    /** TableScene.writeState's layout: a round with the given hands, the deck's next cards first. */
    static void writeRound(DataOutputStream out, int phase, int activeHand, boolean split,
            int[] player, int[] second, int[] dealer, boolean hideHole, int... deck) throws IOException {
        // The fields must come in exactly the order readState expects, since a single shift would
        // misread everything after it. The ints, longs and flags written as 0 or false are left at
        // those values.
        out.writeInt(phase);
        out.writeInt(activeHand);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeLong(0);
        out.writeLong(0);
        out.writeBoolean(split);
        out.writeBoolean(false);
        out.writeBoolean(false);
        writeHand(out, player, false);
        writeHand(out, second, false);
        writeHand(out, dealer, hideHole);
        out.writeInt(deck.length);
        out.writeInt(0);
        for (int c : deck) {
            out.writeInt(c);
        }
    }

    private static void writeHand(DataOutputStream out, int[] cards, boolean hideSecond) throws IOException {
        // Each hand is written as its card count, its hide-second flag, then its ids in order.
        out.writeInt(cards.length);
        out.writeBoolean(hideSecond);
        for (int c : cards) {
            out.writeInt(c);
        }
    }

    /**
     * A table built as the app builds it, with an initialised SoundPlayer and settings read from
     * the test application.
     */
    private TableScene newTable() {
        Context context = TestSupport.app();
        SoundPlayer sound = new SoundPlayer();
        sound.init(context);
        return new TableScene(new TextureManager(context, null), sound, new Settings(context), rules);
    }

    private TableScene table(int phase, int activeHand, boolean split, int[] player, int[] second,
            int[] dealer, boolean hideHole, int... deck) throws IOException {
        // The bytes go through a real stream into a new table, so readState itself sets every
        // field under test.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeRound(new DataOutputStream(bytes), phase, activeHand, split, player, second, dealer, hideHole, deck);
        TableScene table = newTable();
        table.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return table;
    }

    /** A settled round: the dealer's hand shown. */
    private TableScene settled(int[] player, int[] dealer) throws IOException {
        // Phase DONE with the dealer's hole card shown and no split cards, so the results can be
        // read straight away.
        return table(DONE, DEALER, false, player, NONE, dealer, false);
    }

    private static Hand hand(TableScene table, String name) {
        return TestSupport.field(table, name);
    }

    /** Steps the round until it is decided; returns the dealer's hand. */
    private static Hand finish(TableScene table) {
        // Twenty steps of 300 ms allow up to 6000 ms for the dealer to finish. An update that
        // never returns 1 fails the test instead of looping forever.
        for (int i = 0; i < 20; i++) {
            if (table.update(300) == 1) {
                return hand(table, "dealerHand");
            }
        }
        throw new AssertionError("round not decided");
    }

    private static byte[] state(TableScene table) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        table.writeState(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static int value(int id) {
        // For example, 46 gives (45 % 13) + 1 = 7, and 12 gives 12, capped to 10.
        return Math.min((id - 1) % 13 + 1, 10);
    }

    @Test
    public void startRoundDealsPlayerDealerPlayerDealerFromAFreshShoeWithTheHoleCardHidden() throws IOException {
        // The table starts mid-split with stale cards, so this shows that startRound clears both
        // hands and the split and deals from a new 312-card shoe. Cards go out in shoe order,
        // alternating player and dealer, which leaves nextIndex at 4.
        TableScene table = table(CHOICE, FIRST, true, new int[] {8}, new int[] {21, 5}, new int[] {10, 7}, false, 3, 4);
        table.startRound();
        Deck deck = TestSupport.field(table, "deck");
        List<Integer> shoe = TestSupport.field(deck, "cards");
        Hand player = hand(table, "playerHand");
        Hand dealer = hand(table, "dealerHand");
        assertEquals(312, shoe.size());
        assertEquals(4, (int) TestSupport.<Integer>field(deck, "nextIndex"));
        assertEquals(2, player.getCardCount());
        assertEquals(2, dealer.getCardCount());
        assertEquals(shoe.get(0), (Integer) player.getCard(0));
        assertEquals(shoe.get(1), (Integer) dealer.getCard(0));
        assertEquals(shoe.get(2), (Integer) player.getCard(1));
        assertEquals(shoe.get(3), (Integer) dealer.getCard(1));
        assertTrue(dealer.hideSecond);
        // While the hole card is hidden, the dealer's total counts only the upcard.
        assertEquals(value(shoe.get(1)), dealer.score.total);
        assertFalse(table.isSplit());
        assertEquals(0, hand(table, "splitHand").getCardCount());
    }

    @Test
    public void updateReturnsZeroWhileDealingTwoForAChoiceAndOneWhenANaturalDecides() throws IOException {
        // Every card is already in a hand, so this times the deal: 1199 ms is not enough and the
        // 1200th ms brings the choice. After a hit (the deck's 2 makes 20), 299 ms is not enough
        // and 300 ms brings the choice back, with the hole card still hidden.
        TableScene table = table(DEALING, FIRST, false, new int[] {10, 8}, NONE, new int[] {10, 7}, true, 2, 3);
        assertEquals(0, table.update(1199));
        assertEquals(2, table.update(1));
        table.dealCard();
        assertEquals(0, table.update(299));
        assertEquals(2, table.update(1));
        assertTrue(hand(table, "dealerHand").hideSecond);

        // Ace and king make a natural: the round ends on the deal, the hole card is turned and
        // result 0 marks a player win.
        TableScene natural = table(DEALING, FIRST, false, new int[] {1, 13}, NONE, new int[] {10, 9}, true);
        assertEquals(1, natural.update(1200));
        assertFalse(hand(natural, "dealerHand").hideSecond);
        assertEquals(0, natural.getFirstHandResult());

        // A dealer natural decides the round as well, with result 1, a player loss.
        TableScene dealerNatural = table(DEALING, FIRST, false, new int[] {10, 9}, NONE, new int[] {10, 1}, true);
        assertEquals(1, dealerNatural.update(1200));
        assertFalse(hand(dealerNatural, "dealerHand").hideSecond);
        assertEquals(1, dealerNatural.getFirstHandResult());

        // Two naturals push, result 2.
        TableScene both = table(DEALING, FIRST, false, new int[] {1, 13}, NONE, new int[] {1, 12}, true);
        assertEquals(1, both.update(1200));
        assertEquals(2, both.getFirstHandResult());
    }

    @Test
    public void dealerDrawsTo16HitsSoft17UnlessThirdFlagAndStandsOnHard17() throws IOException {
        int[] player = {10, 8};
        // Phase NEXT with the dealer active makes finish play out only the dealer's draws from the
        // given deck.
        Hand dealer = finish(table(NEXT, DEALER, false, player, NONE, new int[] {2, 3}, true, 4, 7, 10, 5));
        assertEquals(5, dealer.getCardCount());                     // 5, 9, 16, then 26
        assertTrue(dealer.score.busted);

        // Ace and 6 is a soft 17 and draws; the 10 turns it into a hard 17, which stands.
        dealer = finish(table(NEXT, DEALER, false, player, NONE, new int[] {1, 6}, true, 10, 5));
        assertEquals(3, dealer.getCardCount());                     // soft 17 draws, hard 17 stands
        assertEquals(17, dealer.score.total);

        dealer = finish(table(NEXT, DEALER, false, player, NONE, new int[] {1, 7}, true, 10));
        assertEquals(2, dealer.getCardCount());                     // soft 18 stands

        dealer = finish(table(NEXT, DEALER, false, player, NONE, new int[] {10, 7}, true, 4));
        assertEquals(2, dealer.getCardCount());

        // The player's 10, 8 and 9 make 27, a bust, so the dealer stands on 12 and draws nothing.
        dealer = finish(table(NEXT, DEALER, false, new int[] {10, 8, 9}, NONE, new int[] {10, 2}, true, 4));
        assertEquals(2, dealer.getCardCount());                     // nothing left to beat

        // With dealerStandsSoft17 set, the same ace and 6 stands on two cards.
        rules.dealerStandsSoft17 = true;
        dealer = finish(table(NEXT, DEALER, false, player, NONE, new int[] {1, 6}, true, 10));
        assertEquals(2, dealer.getCardCount());
    }

    @Test
    public void handResultsAgainstTheDealerAreWinLossOrPush() throws IOException {
        // Results are 0 when the player wins, 1 when the dealer wins and 2 on a push.
        assertEquals(0, settled(new int[] {10, 9}, new int[] {10, 8}).getFirstHandResult());
        assertEquals(1, settled(new int[] {10, 7}, new int[] {10, 8}).getFirstHandResult());
        assertEquals(2, settled(new int[] {10, 8}, new int[] {9, 9}).getFirstHandResult());
        assertEquals(0, settled(new int[] {1, 8}, new int[] {10, 8}).getFirstHandResult());   // soft 19
        // The dealer's 25 busts, so the player's 12 wins. Below, a busted player loses even
        // against a busted dealer.
        assertEquals(0, settled(new int[] {10, 2}, new int[] {10, 6, 9}).getFirstHandResult());
        assertEquals(1, settled(new int[] {10, 6, 8}, new int[] {10, 6, 9}).getFirstHandResult());
        // A two-card 21 beats a three-card 21 either way round. Ace 14 with jack 11 is also a
        // natural and pushes against ace and king.
        assertEquals(0, settled(new int[] {1, 13}, new int[] {10, 5, 6}).getFirstHandResult());
        assertEquals(1, settled(new int[] {10, 5, 6}, new int[] {1, 13}).getFirstHandResult());
        assertEquals(2, settled(new int[] {14, 11}, new int[] {1, 13}).getFirstHandResult());
    }

    @Test
    public void splitPlaysBothHandsAndSettlesEachAgainstTheDealer() throws IOException {
        // With no split hand, the second result reads 1.
        assertEquals(1, settled(new int[] {10, 9}, new int[] {10, 8}).getSecondHandResult());

        // Ids 8 and 21 are both eights, so the hand can split. The deck then gives 3 to the first
        // hand, 10 to reach 21 on it, and 9 to the second hand.
        TableScene table = table(CHOICE, FIRST, false, new int[] {8, 21}, NONE, new int[] {10, 7}, true, 3, 10, 9);
        assertTrue(table.canSplit());
        table.split();
        // Dealing the split cards takes more than 250 ms and no more than 550 ms.
        assertEquals(0, table.update(250));
        assertEquals(2, table.update(300));                          // first hand 8, 3
        assertFalse(table.canSplit());
        assertTrue(table.canDoubleDown());
        table.dealCard();                                            // 21: on to the second hand
        assertEquals(0, table.update(300));
        assertEquals(2, table.update(300));                          // second hand 8, 9
        Hand second = hand(table, "splitHand");
        assertEquals(21, second.getCard(0));
        assertEquals(17, second.score.total);
        table.selectNextHand();
        // The dealer's 17 stands on two cards. The first hand's 21 wins and the second hand's 17
        // pushes.
        assertEquals(2, finish(table).getCardCount());
        assertEquals(0, table.getFirstHandResult());
        assertEquals(2, table.getSecondHandResult());
    }

    private int special(int[] player, int[] second) throws IOException {
        // The dealer always holds 10 and 7, and the split flag is set only when a second hand is
        // given.
        return table(DONE, DEALER, second.length > 0, player, second, new int[] {10, 7}, false).getSpecialHandType();
    }

    @Test
    public void specialHandTypesRankSevensAndTheBestSplitHandCounts() throws IOException {
        // Traced by value(): a single 7, or a 7 with no second 7, gives 0. Two matching ids as the
        // first two cards give 3, and 7 with 20 (two different ids, both sevens) gives 2. Three
        // sevens give 4 with mixed ids, 5 with id 7 three times and 6 with id 46 three times. With
        // a split, 33 and 33 on the second hand give 3, and three 20s on the first hand give 5.
        assertEquals(0, special(new int[] {7}, NONE));
        assertEquals(0, special(new int[] {2, 7}, NONE));
        assertEquals(1, special(new int[] {7, 2, 7}, NONE));
        assertEquals(2, special(new int[] {7, 20}, NONE));                  // 7 of two suits
        assertEquals(3, special(new int[] {7, 7}, NONE));
        assertEquals(3, special(new int[] {46, 46, 5}, NONE));
        assertEquals(4, special(new int[] {7, 7, 20}, NONE));
        assertEquals(5, special(new int[] {7, 7, 7}, NONE));
        assertEquals(6, special(new int[] {46, 46, 46}, NONE));
        assertEquals(3, special(new int[] {2, 3}, new int[] {33, 33}));
        assertEquals(5, special(new int[] {20, 20, 20}, new int[] {7, 2}));
    }

    @Test
    public void savedRoundReadsBackAndPlaysOnTheSame() throws IOException {
        TableScene table = newTable();
        // Saved 600 ms into the 1200 ms deal, so the timer and the shuffled shoe both have to come
        // through the stream intact.
        table.startRound();
        table.update(600);
        byte[] saved = state(table);
        TableScene back = newTable();
        back.readState(new DataInputStream(new ByteArrayInputStream(saved)));
        // The restored table writes the same bytes and then plays the next 900 ms the same way,
        // with the same return value and state.
        assertArrayEquals(saved, state(back));
        assertEquals(table.update(900), back.update(900));
        assertArrayEquals(state(table), state(back));
    }
}
