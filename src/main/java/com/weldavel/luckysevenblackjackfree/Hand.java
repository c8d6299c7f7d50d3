/*
 * Holds one blackjack hand as a list of raw card ids and keeps a derived Score in step with it.
 * Every mutator (addCard, removeCard, clearCards, reveal, readState) ends in updateScore, which
 * rebuilds all Score fields from the cards and the shared SaveFlags rules. While hideSecond is
 * set, totals count only the first card and blackjack is never flagged.
 */
package com.weldavel.luckysevenblackjackfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Hand {
    private ArrayList<Integer> cards;
    public Score score;
    public boolean hideSecond = false;
    private SaveFlags rules;

    Hand(SaveFlags rules_) {
        rules = rules_;
        cards = new ArrayList<Integer>();
        score = new Score();
    }

    /**
     * Folds a raw card id into 1..13 by subtracting 13 repeatedly, e.g. 27 -> 14 -> 1; ids of 13
     * or less pass through unchanged.
     */
    private static int toRank(int i) {
        while (i > 13) {
            i -= 13;
        }

        return i;
    }

    private void updateScore() {
        score.total = sumValues();
        score.softTotal = bestTotal();
        // busted and reached21 use the hard total, in which every ace counts 1.
        score.busted = score.total > 21;
        score.reached21 = score.total >= 21;

        if (2 == cards.size()) {
            int a = cardValue(cards.get(0));
            int b = cardValue(cards.get(1));
            // Blackjack needs exactly two cards, an ace and a ten-value, with the second card
            // uncovered.
            score.blackjack = !hideSecond && ((a == 1 && b == 10) || (a == 10 && b == 1));
            // With rules.doubleAnyTwo any two cards may double. Otherwise only a total of 9 to 11
            // with no ace counted as 11 may double, e.g. A+8 (total 9, soft 19) is refused.
            score.canDouble = rules.doubleAnyTwo || (score.total >= 9 && score.total <= 11 && score.softTotal <= 11);

            // rules.splitOnValue splits on equal value (K with 10). Otherwise the ranks must match.
            if (rules.splitOnValue) {
                score.canSplit = cardValue(cards.get(0)) == cardValue(cards.get(1));
            }
            else {
                score.canSplit = toRank(cards.get(0)) == toRank(cards.get(1));
            }
        }
        else {
            score.blackjack = false;
            score.canDouble = false;
            score.canSplit = false;
        }

        score.finished = (score.reached21 || score.blackjack);
    }

    /**
     * Hard total with aces as 1; with hideSecond only the first card counts, e.g. a 10 over a
     * hidden 7 gives 10.
     */
    private int sumValues() {
        int sum = 0;
        int ncards = cards.size();
        if (hideSecond && ncards > 1) {
            ncards = 1;
        }
        
        for (int i = 0; i < ncards; ++i) {
            sum += cardValue(toRank(cards.get(i)));
        }

        return sum;
    }

    private int cardValue(int rank) {
        rank = toRank(rank);
        return rank < 10 ? rank : 10;
    }

    /**
     * Counts each ace as 11 while the running total stays at 21 or less, in card order. Returns 0
     * when that equals the hard total or passes 21, so softTotal is either 0 or above total: 6+A
     * gives 17 (hard 7), A+A gives 12 (hard 2), and 5+A+10 reaches 26 and gives 0.
     */
    private int bestTotal() {
        int total = 0;
        int ncards = cards.size();

        if (hideSecond && ncards > 1) {
            ncards = 1;
        }
        
        for (int i = 0; i < ncards; ++i) {
            int v = cardValue(toRank(cards.get(i)));
            if (v == 1) {
                total += total + 11 <= 21 ? 11 : v;
            }
            else {
                total += v;
            }
        }

        return (total <= 21 && total != sumValues()) ? total : 0;
    }

    public int getCardCount() {
        return cards.size();
    }

    public void addCard(int card) {
        cards.add(card);
        updateScore();
    }

    /**
     * Reads the layout writeState produces; the Score is not stored, so it is rebuilt at the end.
     */
    public void readState(DataInputStream s) throws IOException {
        int ncards = s.readInt();
        hideSecond = s.readBoolean();

        cards.clear();

        for (int i = 0; i < ncards; ++i) {
            cards.add(s.readInt());
        }

        updateScore();
    }

    public void writeState(DataOutputStream s) throws IOException {
        int ncards = cards.size();
        s.writeInt(ncards);
        s.writeBoolean(hideSecond);

        for (int i = 0; i < ncards; ++i) {
            s.writeInt(cards.get(i));
        }
    }

    /**
     * softTotal is 0 or above total, so max picks the soft value when there is one. Busting is not
     * checked here.
     */
    public boolean tiesWith(Hand other) {
        int mine = Math.max(score.total, score.softTotal);
        int theirs = Math.max(other.score.total, other.score.softTotal);
        return mine == theirs;
    }

    public int getCard(int i) {
        return cards.get(i);
    }

    public void clearCards() {
        cards.clear();
        updateScore();
    }

    public boolean beats(Hand other) {
        int mine = Math.max(score.total, score.softTotal);
        int theirs = Math.max(other.score.total, other.score.softTotal);
        return mine > theirs;
    }

    public int getCardValue(int i) {
        return cardValue(cards.get(i));
    }

    public void reveal() {
        hideSecond = false;
        updateScore();
    }

    /**
     * remove(int) takes an index, so this drops the card at position i, not a card with id i.
     */
    public void removeCard(int i) {
        cards.remove(i);
        updateScore();
    }

    /**
     * Unlike score.blackjack this ignores hideSecond, so it can test the dealer's face-down card;
     * it needs at least two cards.
     */
    public boolean isBlackjack() {
        int a = cardValue(cards.get(0));
        int b = cardValue(cards.get(1));
        return (a == 1 && b == 10) || (a == 10 && b == 1);
    }

    public class Score {
        public int total;
        public int softTotal;
        public boolean blackjack;
        public boolean reached21;
        public boolean finished;
        public boolean busted;
        public boolean canDouble;
        public boolean canSplit;
    };
}
