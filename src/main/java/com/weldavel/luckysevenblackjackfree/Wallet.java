/*
 * Keeps win, loss, push, double and bankroll statistics for the current session and for the
 * player's lifetime in two Tally records that are updated together. Running streak counters are
 * kept only in the lifetime tally, and the session's longest-streak records are compared against
 * them, so a session record can count hands played before the session began. write and the
 * DataInputStream constructor go in step: the session tally first, then the lifetime tally, each
 * with its own format number.
 */
package com.weldavel.luckysevenblackjackfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Wallet {
    public Tally sessionStats;
    public Tally lifetimeStats;

    public Wallet() {
        sessionStats = new Tally();
        lifetimeStats = new Tally();
    }

    /**
     * Each Tally catches its own read failure and resets to zeros, so this constructor does not
     * throw IOException.
     */
    public Wallet(DataInputStream dis) {
        sessionStats = new Tally(dis);
        lifetimeStats = new Tally(dis);
    }

    /**
     * Counts a blackjack in both tallies, then a win that was not doubled.
     */
    public void recordBlackjackWin() {
        lifetimeStats.blackjacks += 1;
        sessionStats.blackjacks += 1;
        addWin(false);
    }

    /**
     * Each peak is raised on its own; e.g. bankroll 5000 with a lifetime peak of 8000 and a
     * session peak of 3000 raises only the session peak.
     */
    public void updatePeak(int bankroll){
        if (bankroll>lifetimeStats.peakBankroll)
            lifetimeStats.peakBankroll=bankroll;
        if (bankroll>sessionStats.peakBankroll)
            sessionStats.peakBankroll=bankroll;
    }

    public void write(DataOutputStream dos) throws IOException {
        sessionStats.write(dos);
        lifetimeStats.write(dos);
    }

    public void addWin(boolean doubled) {

        // A doubled win also adds one to doubles and one to doublesWon in both tallies.
        if (doubled) {
            lifetimeStats.doubles += 1;
            lifetimeStats.doublesWon += 1;
            sessionStats.doubles += 1;
            sessionStats.doublesWon += 1;
        }

        // A win extends the lifetime win streak and ends any loss streak.
        lifetimeStats.wins += 1;
        lifetimeStats.winStreak += 1;
        sessionStats.wins += 1;
        // Example: a lifetime winStreak of 4 after this win, a lifetime longest of 6 and a session
        // longest of 3 leave the lifetime record at 6 and raise the session record to 4.
        if (lifetimeStats.winStreak > lifetimeStats.longestWinStreak)
            lifetimeStats.longestWinStreak = lifetimeStats.winStreak;
        if (lifetimeStats.winStreak > sessionStats.longestWinStreak)
            sessionStats.longestWinStreak = lifetimeStats.winStreak;
        lifetimeStats.lossStreak = 0;
    }

    /**
     * Counts a blackjack in both tallies, then a push that was not doubled.
     */
    public void recordBlackjackPush() {
        lifetimeStats.blackjacks += 1;
        sessionStats.blackjacks += 1;
        addPush(false);
    }

    /**
     * A doubled loss counts toward doubles but not doublesWon, so doubles minus doublesWon is the
     * number of doubled hands not won.
     */
    public void addLoss(boolean doubled) {
        if (doubled) {
            lifetimeStats.doubles += 1;
            sessionStats.doubles += 1;
        }
        lifetimeStats.losses += 1;
        sessionStats.losses += 1;
        lifetimeStats.lossStreak += 1;

        if (lifetimeStats.lossStreak > lifetimeStats.longestLossStreak)
            lifetimeStats.longestLossStreak = lifetimeStats.lossStreak;
        if (lifetimeStats.lossStreak > sessionStats.longestLossStreak)
            sessionStats.longestLossStreak = lifetimeStats.lossStreak;
        lifetimeStats.winStreak = 0;
    }

    public void addWagered(int amount){
        lifetimeStats.totalWagered+=amount;
        sessionStats.totalWagered+=amount;

    }

    public void addHand() {

        lifetimeStats.hands += 1;

        sessionStats.hands += 1;
        
    }
    
    /**
     * Mirror of addWin for pushes; a doubled push adds only to doubles.
     */
    public void addPush(boolean doubled) {
        if (doubled) {
            lifetimeStats.doubles += 1;
            sessionStats.doubles += 1;
        }
        lifetimeStats.pushes += 1;
        sessionStats.pushes += 1;
        // A push also lengthens the loss streak, e.g. loss, push, loss gives a lifetime lossStreak
        // of 3.
        lifetimeStats.lossStreak += 1;
        if (lifetimeStats.lossStreak > lifetimeStats.longestLossStreak)
            lifetimeStats.longestLossStreak = lifetimeStats.lossStreak;
        if (lifetimeStats.lossStreak > sessionStats.longestLossStreak)
            sessionStats.longestLossStreak = lifetimeStats.lossStreak;
        // A push, like a loss, ends the running win streak.
        lifetimeStats.winStreak = 0;
    }

    /**
     * Starts a new session: only the session tally is zeroed; the lifetime tally keeps its counts.
     */
    public void clearStats() {
        sessionStats.reset();
    }

    /**
     * Inner, non-static record, so each instance belongs to a Wallet; its fields are
     * package-private counters.
     */
    public class Tally {
        int wins;
        int pushes;
        int losses;
        int hands;
        int blackjacks;
        int doubles;
        int doublesWon;
        int lossStreak;
        int longestLossStreak;
        int winStreak;
        int longestWinStreak;
        int peakBankroll;
        int totalWagered;

        Tally() {
            reset();
        }

        /**
         * A failed read resets every field, discarding the values already read.
         */
        Tally(DataInputStream dis) {
            try {
                read(dis);
            } catch (IOException e) {
                reset();
            }
        }

        public void reset() {
            wins = 0;
            pushes = 0;
            losses = 0;
            blackjacks = 0;
            doubles = 0;
            doublesWon = 0;
            hands = 0;
            lossStreak = 0;
            longestLossStreak = 0;
            winStreak = 0;
            longestWinStreak = 0;
            peakBankroll=0;
            totalWagered=0;
        }

        /**
         * Fields are read in write's order, which puts the longest streaks before the current ones
         * and differs from the declaration order; the leading format number is skipped.
         */
        public void read(DataInputStream dis) throws IOException {
            dis.readInt(); // format version, ignored
            wins = dis.readInt();
            pushes = dis.readInt();
            losses = dis.readInt();
            blackjacks = dis.readInt();
            doubles = dis.readInt();
            doublesWon = dis.readInt();
            hands = dis.readInt();
            longestLossStreak = dis.readInt();
            longestWinStreak = dis.readInt();
            winStreak = dis.readInt();
            lossStreak = dis.readInt();
            peakBankroll = dis.readInt();
            totalWagered = dis.readInt();

        }

        /**
         * Writes format number 1, then the thirteen fields in the order read expects.
         */
        public void write(DataOutputStream dos) throws IOException {
            dos.writeInt(1);
            dos.writeInt(wins);
            dos.writeInt(pushes);
            dos.writeInt(losses);
            dos.writeInt(blackjacks);
            dos.writeInt(doubles);
            dos.writeInt(doublesWon);
            dos.writeInt(hands);
            dos.writeInt(longestLossStreak);
            dos.writeInt(longestWinStreak);
            dos.writeInt(winStreak);
            dos.writeInt(lossStreak);
            dos.writeInt(peakBankroll);
            dos.writeInt(totalWagered);

        }
    }
}
