/*
 * Tests Wallet's two Tally records: every result call counts in both sessionStats and
 * lifetimeStats, clearStats zeroes only the session, and write together with the stream
 * constructor carries both. of() flattens a tally in the order given above it, so expect()
 * compares all thirteen counters at once and shows the actual array when they differ.
 */
package com.weldavel.luckysevenblackjackfree;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class WalletTest {

    /** wins, pushes, losses, hands, blackjacks, doubles, doublesWon, lossStreak, longestLossStreak,
     * winStreak, longestWinStreak, peakBankroll, totalWagered */
    private static int[] of(Wallet.Tally t) {
        return new int[] {t.wins, t.pushes, t.losses, t.hands, t.blackjacks, t.doubles, t.doublesWon,
                t.lossStreak, t.longestLossStreak, t.winStreak, t.longestWinStreak,
                t.peakBankroll, t.totalWagered};
    }

    private static void expect(Wallet.Tally t, int... values) {
        // The failure message is the actual array, so a mismatch shows every counter at once.
        assertArrayEquals(Arrays.toString(of(t)), values, of(t));
    }

    @Test
    public void resultsCountInBothTalliesAndClearStatsStartsANewSession() {
        Wallet w = new Wallet();
        // The calls below give these counts. Both blackjack calls count a blackjack and a win or
        // push. A true argument counts a double, and a doubled win also counts in doublesWon. Only
        // addHand counts a hand. After two wins, push, loss and push make a loss streak of 3, so
        // pushes lengthen a loss streak.
        w.recordBlackjackWin();
        w.addWin(true);
        w.addPush(true);
        w.addLoss(false);
        w.recordBlackjackPush();
        w.addHand();
        // the running streaks live in the lifetime tally only
        expect(w.sessionStats, 2, 2, 1, 1, 2, 2, 1, 0, 3, 0, 2, 0, 0);
        // The lifetime tally matches the session except that its running loss streak is still 3.
        int[] lifetime = {2, 2, 1, 1, 2, 2, 1, 3, 3, 0, 2, 0, 0};
        expect(w.lifetimeStats, lifetime);

        // Only the session is zeroed, and the lifetime tally is unchanged.
        w.clearStats();
        expect(w.sessionStats, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        expect(w.lifetimeStats, lifetime);
    }

    @Test
    public void streaksEndOnTheOtherResultAndKeepTheirBest() {
        Wallet w = new Wallet();
        // A push ends a three-win streak, and a second push then makes a loss streak of 2, which
        // the next win ends.
        w.addWin(false);
        w.addWin(false);
        w.addWin(false);
        w.addPush(false);
        assertEquals(0, w.lifetimeStats.winStreak);
        assertEquals(3, w.lifetimeStats.longestWinStreak);
        w.addPush(false);
        w.addWin(false);
        assertEquals(0, w.lifetimeStats.lossStreak);
        assertEquals(2, w.lifetimeStats.longestLossStreak);
        // The session's best streaks follow the lifetime running streaks, so three more wins after
        // the first take both longest win streaks to 4.
        assertEquals(2, w.sessionStats.longestLossStreak);
        assertEquals(1, w.lifetimeStats.winStreak);
        assertEquals(3, w.sessionStats.longestWinStreak);
        w.addWin(false);
        w.addWin(false);
        w.addWin(false);
        assertEquals(4, w.lifetimeStats.longestWinStreak);
        assertEquals(4, w.sessionStats.longestWinStreak);
    }

    @Test
    public void peaksRiseOnlyAndNetAddsUp() {
        Wallet w = new Wallet();
        // The session peak starts again after clearStats: 300000 sets it, and the lower 200000 is
        // ignored. The lifetime peak keeps 500000.
        w.updatePeak(500000);
        w.clearStats();
        w.updatePeak(300000);
        w.updatePeak(200000);
        assertEquals(500000, w.lifetimeStats.peakBankroll);
        assertEquals(300000, w.sessionStats.peakBankroll);
        // Negative amounts subtract from both totals: 1000 - 250 = 750.
        w.addWagered(1000);
        w.addWagered(-250);
        assertEquals(750, w.lifetimeStats.totalWagered);
        assertEquals(750, w.sessionStats.totalWagered);
    }

    @Test
    public void streamReadsBackBothTalliesAndAShortStreamZeroesTheTally() throws IOException {
        // Before clearStats only the lifetime tally holds these results. Afterwards one win, a
        // peak and -4200 wagered go to both tallies, so the two differ when written.
        Wallet w = new Wallet();
        w.recordBlackjackWin();
        w.addWin(true);
        w.addPush(true);
        w.addPush(false);
        w.addLoss(true);
        w.addHand();
        w.clearStats();
        w.addWin(false);
        w.updatePeak(123456);
        w.addWagered(-4200);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        w.write(new DataOutputStream(bytes));
        byte[] full = bytes.toByteArray();

        Wallet back = new Wallet(new DataInputStream(new ByteArrayInputStream(full)));
        assertArrayEquals(of(w.sessionStats), of(back.sessionStats));
        assertArrayEquals(of(w.lifetimeStats), of(back.lifetimeStats));

        // Dropping the last 4 bytes still restores the session in full, so the session is written
        // first. The lifetime tally, which can no longer be read whole, comes back all zero and is
        // not partly filled.
        byte[] cut = Arrays.copyOf(full, full.length - 4);
        Wallet shortRead = new Wallet(new DataInputStream(new ByteArrayInputStream(cut)));
        assertArrayEquals(of(w.sessionStats), of(shortRead.sessionStats));
        expect(shortRead.lifetimeStats, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
}
