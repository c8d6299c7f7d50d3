package com.weldavel.luckysevenblackjackfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps two Tally records, one for the current session and one across sessions. Counters rise in
 * both, but the running win and loss streaks live only in lifetimeStats.
 */
public class Wallet {
    public Tally sessionStats;
    public Tally lifetimeStats;

    public Wallet() {
        sessionStats = new Tally();
        lifetimeStats = new Tally();
    }

    /**
     * Reads the session tally, then the lifetime tally, the same order write() uses. A Tally whose
     * read fails is zeroed.
     */
    public Wallet(DataInputStream dis) {
        sessionStats = new Tally(dis);
        lifetimeStats = new Tally(dis);
    }

    /**
     * Counts the hand in both tallies, then a win without the doubles and splits extras.
     */
    public void recordWin() {
        lifetimeStats.hands += 1;
        sessionStats.hands += 1;
        addWin(false);
    }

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

    public void addWin(boolean secret) {

        // A secret win also adds one to doubles and one to splits in both tallies.
        if (secret) {
            lifetimeStats.doubles += 1;
            lifetimeStats.splits += 1;
            sessionStats.doubles += 1;
            sessionStats.splits += 1;
        }

        lifetimeStats.wins += 1;
        lifetimeStats.winStreak += 1;
        sessionStats.wins += 1;
        // Both best-streak checks use the lifetime running streak. A streak carried over from an
        // earlier session therefore also raises the session best.
        if (lifetimeStats.winStreak > lifetimeStats.longestWinStreak)
            lifetimeStats.longestWinStreak = lifetimeStats.winStreak;
        if (lifetimeStats.winStreak > sessionStats.longestWinStreak)
            sessionStats.longestWinStreak = lifetimeStats.winStreak;
        // Any win ends the running loss streak.
        lifetimeStats.lossStreak = 0;
    }

    /**
     * Counts the hand in both tallies, then a loss without the doubles extra.
     */
    public void recordLoss() {
        lifetimeStats.hands += 1;
        sessionStats.hands += 1;
        addLoss(false);
    }

    public void addPush(boolean secret) {
        if (secret) {
            lifetimeStats.doubles += 1;
            sessionStats.doubles += 1;
        }
        lifetimeStats.pushes += 1;
        sessionStats.pushes += 1;
        lifetimeStats.lossStreak += 1;

        if (lifetimeStats.lossStreak > lifetimeStats.longestLossStreak)
            lifetimeStats.longestLossStreak = lifetimeStats.lossStreak;
        if (lifetimeStats.lossStreak > sessionStats.longestLossStreak)
            sessionStats.longestLossStreak = lifetimeStats.lossStreak;
        lifetimeStats.winStreak = 0;
    }

    public void addNet(int amount){
        lifetimeStats.netTotal+=amount;
        sessionStats.netTotal+=amount;

    }

    public void addSpecial() {

        lifetimeStats.specials += 1;

        sessionStats.specials += 1;
        
    }
    
    /**
     * Mirror of addWin for losses; a secret loss adds only to doubles.
     */
    public void addLoss(boolean secret) {
        if (secret) {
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
        // Any loss ends the running win streak.
        lifetimeStats.winStreak = 0;
    }

    /**
     * Starts a new session: only the session tally is zeroed; the lifetime tally keeps its counts.
     */
    public void clearStats() {
        sessionStats.reset();
    }

    public class Tally {
        int wins;
        int losses;
        int pushes;
        int specials;
        int hands;
        int doubles;
        int splits;
        int lossStreak;
        int longestLossStreak;
        int winStreak;
        int longestWinStreak;
        int peakBankroll;
        int netTotal;

        Tally() {
            reset();
        }

        /**
         * On any IOException, including a truncated stream, every field goes back to zero. The
         * stream stays wherever the failure left it, so a following Tally reads from that point.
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
            losses = 0;
            pushes = 0;
            hands = 0;
            doubles = 0;
            splits = 0;
            specials = 0;
            lossStreak = 0;
            longestLossStreak = 0;
            winStreak = 0;
            longestWinStreak = 0;
            peakBankroll=0;
            netTotal=0;
        }

        /**
         * Layout is one version int, ignored, then 13 ints in exactly the order write() emits. The
         * streak fields are not in declaration order here, so change both methods together.
         */
        public void read(DataInputStream dis) throws IOException {
            dis.readInt(); // format version, ignored
            wins = dis.readInt();
            losses = dis.readInt();
            pushes = dis.readInt();
            hands = dis.readInt();
            doubles = dis.readInt();
            splits = dis.readInt();
            specials = dis.readInt();
            longestLossStreak = dis.readInt();
            longestWinStreak = dis.readInt();
            winStreak = dis.readInt();
            lossStreak = dis.readInt();
            peakBankroll = dis.readInt();
            netTotal = dis.readInt();

        }

        public void write(DataOutputStream dos) throws IOException {
            // Format version marker; read() skips it without checking.
            dos.writeInt(1);
            dos.writeInt(wins);
            dos.writeInt(losses);
            dos.writeInt(pushes);
            dos.writeInt(hands);
            dos.writeInt(doubles);
            dos.writeInt(splits);
            dos.writeInt(specials);
            dos.writeInt(longestLossStreak);
            dos.writeInt(longestWinStreak);
            dos.writeInt(winStreak);
            dos.writeInt(lossStreak);
            dos.writeInt(peakBankroll);
            dos.writeInt(netTotal);

        }
    }
}
