/*
 * Static card-numbering helpers: ranks wrap into 1–13, card numbers map to four suits in blocks of
 * 13, and suits 0 and 3 count as black.
 */
package com.weldavel.luckysevenblackjackfree;

public final class CardUtil {

    /**
     * A negative rank becomes 1 and 0 stays 0; e.g. 27 wraps to 1 after two subtractions.
     */
    public static final int normalizeRank(int rank){
        if(rank<0){
            rank=1;
        } else {
            while (rank>13){
                rank-=13;
            }
        }
        return rank;
    }

    public static final int suitIndex(int card){

        return card<=13 ? 0 : (card<=26 ? 1 : (card<=39 ? 2 : 3));
    }

    public static final boolean isBlackSuit(int suit){
        return suit==0 || suit==3;
    }

    public static final boolean isFaceCard(int rank){
        return rank>=11 && rank<=13;
    }
}
