/*
 * Runs the table side of a blackjack round: the deal, the player's hit, double and split choices,
 * the dealer's draws and the outcome, and draws each stage with OpenGL. update(dt) advances the
 * active phase and returns 2 when the player must choose, 1 when the round is settled and 0
 * otherwise; the caller answers through dealCard, selectNextHand, doubleDown or split. Both update
 * and draw read the shared state: three Hands, the Deck, phase, activeHand, animTime and the split
 * and doubled flags. resize must run before draw, since it builds the arrow and label quads and
 * sets the row positions.
 */
package com.weldavel.luckysevenblackjackfree;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class TableScene {
    private Settings settings;
    private SaveFlags rules;

    /**
     * One of the PHASE_ constants, or 0 after reset, which update and draw both ignore.
     */
    private int phase;
    /**
     * Elapsed time of the current animation in dt's units: 1200 for the deal, 300 per card, 250
     * for the split slide.
     */
    private long animTime;
    /**
     * Time since the second split hand became active, capped at 300; drives the arrow's slide.
     */
    private long flipTime;

    private BannerSprite resultBanner;
    private CardRenderer cardRenderer;
    private Deck deck;
    private Hand playerHand;
    private Hand splitHand;
    private Hand dealerHand;
    private ScoreSprite scoreSprite;

    private QuadMesh arrowSprite;
    private QuadMesh labelSprite;

    private TextureManager.Texture labelsTexture;
    private TextureManager.Texture arrowTexture;
    private SoundPlayer soundPlayer;

    // Table layout
    private PointF tablePosition;
    private float startX;
    private float mainHandY;
    private float splitHandY;
    private float secondSplitY;
    private float dealerY;
    private float cardWidth;
    private float cardHeight;
    private float cardSpacing;
    /**
     * Vertical step between rows: card height plus half a card width, leaving room for the label
     * under each row.
     */
    private float cardGap;

    // Respective states for the three hands
    public int firstResult;
    public int secondResult;
    public int dealerResult;

    /**
     * HAND_FIRST, HAND_SECOND or HAND_DEALER: the hand dealCard feeds and whose turn it is.
     */
    private int activeHand;
    private boolean split;
    private boolean firstDoubled;
    private boolean secondDoubled;

    public static final int PHASE_DEALING = 1;
    public static final int PHASE_DEALING_CHOICE = 2;
    public static final int PHASE_DEAL_ONE_MORE = 3;
    public static final int PHASE_DEALING_NEXT = 4;
    public static final int PHASE_DEALER_TURN = 5;
    public static final int PHASE_SLIDE_RIGHT = 6;

    public static final int HAND_FIRST = 0;
    public static final int HAND_SECOND = 1;
    public static final int HAND_DEALER = 2;

    /**
     * These codes feed resultBanner. compareWithDealer uses its own 0/1/2 codes instead.
     */
    public static final int RESULT_WIN = 0;
    public static final int RESULT_TIE = 1;
    public static final int RESULT_LOSE = 2;
    public static final int RESULT_BUST = 3;
    public static final int RESULT_BLACKJACK = 4;
    public static final int RESULT_NONE = 5;

    TableScene(TextureManager mgr, SoundPlayer soundPlayer_, Settings settings_, SaveFlags rules_) {
        settings = settings_;
        rules = rules_;

        soundPlayer = soundPlayer_;
        // Ids 1 and 3 are the ones playClickSound and playDealSound play.
        soundPlayer.load(1, R.raw.click_a);
        soundPlayer.load(3, R.raw.whoosh);

        resultBanner = new BannerSprite(mgr);
        cardRenderer = new CardRenderer(mgr);
        cardRenderer.setStyle(settings.getCardStyle());
        deck = new Deck();
        playerHand = new Hand(rules);
        splitHand = new Hand(rules);
        dealerHand = new Hand(rules);
        tablePosition = new PointF();
        labelsTexture = mgr.getTexture("tex/ui/labels.png");
        arrowTexture = mgr.getTexture("tex/table/arrow.png");

        scoreSprite = new ScoreSprite(mgr);
    }

    // Returns 0 when the hand wins, 1 when it loses, 2 on a push
    private int compareWithDealer(Hand hand) {
        // A busted hand loses even when the dealer busts; a dealer blackjack is pushed only by a
        // player blackjack; a player blackjack beats any other dealer hand; otherwise best totals
        // decide, e.g. 19 against 19 gives 2 and 20 against 19 gives 0.
        int result = Math.max(hand.score.total, hand.score.softTotal);
        int dealerValue = Math.max(dealerHand.score.total, dealerHand.score.softTotal);
        int comp = 1;

        if (!hand.score.busted) {
            if (dealerHand.score.busted) {
                comp = 0;
            }
            else if (dealerHand.score.blackjack) {
                comp = hand.score.blackjack ? 2 : 1;
            }
            else if (hand.score.blackjack) {
                comp = 0;
            }
            else {
                if (result == dealerValue) {
                    comp = 2;
                }
                else if (result > dealerValue) {
                    comp = 0;
                }
            }
        }

        return comp;
    }

    /**
     * Draws a face-down card flying from tablePosition to (endX, endY); amount restarts every 300
     * units, so animTime 450 puts it halfway. The translate is undone so later draws keep their
     * origin.
     */
    private void drawSwaying(GL10 gl, float endX, float endY) {
        float amount = (animTime % 300) / 300.0f;
        float dx = GeometryUtil.lerp(amount, tablePosition.x, endX);
        float dy = GeometryUtil.lerp(amount, tablePosition.y, endY);
        gl.glTranslatef(dx, dy, 0);
        cardRenderer.draw(gl);
        gl.glTranslatef(-dx, -dy, 0);
    }

    /**
     * Puts the score just past the last card, a card height off the row, showing the soft total
     * when there is one and the hard total otherwise.
     */
    private void drawScore(GL10 gl, Hand hand, float y) {
        int count = hand.getCardCount() - 1;
        int softTotal = hand.score.softTotal;
        int tot = hand.score.total;
        gl.glTranslatef(startX + cardWidth + count * cardSpacing, cardHeight + y, 0);
        scoreSprite.draw(gl, softTotal == 0 ? tot : softTotal, softTotal != 0, hand.score.blackjack);
        gl.glTranslatef(-(startX + cardWidth + count * cardSpacing), -(cardHeight + y), 0);
    }

    /**
     * Plays the deal sound once per call in which animTime crosses a multiple of 300, so one call
     * crossing several plays it once. At 1200 it settles naturals: a player blackjack reveals the
     * dealer and pushes against a dealer blackjack, a dealer blackjack beats the player, and both
     * return 1 in PHASE_DEALER_TURN; otherwise it returns 2 for the player's choice.
     */
    private int advanceDealing(long dt) {
        int handled = 0;
        int ticks = (int) (animTime / 300);
        animTime += dt;

        if (animTime > 1200) {
            animTime = 1200;
        }

        int ticks2 = (int) (animTime / 300);

        if (ticks2 > ticks) {
            playDealSound();
        }

        // Check whether or not to evaluate in this cycle
        if (animTime >= 1200) {
            handled = 1;

            updateResults();

            if (firstResult == RESULT_BLACKJACK) {
                dealerHand.reveal();

                if (dealerHand.score.blackjack) {
                    firstResult = RESULT_TIE;
                }

                phase = PHASE_DEALER_TURN;
            }
            else if (dealerHand.isBlackjack()) {
                dealerHand.reveal();
                firstResult = RESULT_LOSE;
                phase = PHASE_DEALER_TURN;
            }
            else {
                phase = PHASE_DEALING_CHOICE;
                handled = 2;
            }
        }

        return handled;
    }

    /**
     * tablePosition is the corner cards fly in from. The card size is fit twice within 95% of the
     * width and a third of ch, and cardSpacing is a third of a card width, so cards in a row
     * overlap.
     */
    private void layout(float width, float height, float cw, float ch) {
        tablePosition.set(width, height);

        AspectFit.Size sz = AspectFit.fitToScreen(47, 87.5f, width * 0.95f, ch / 3.0f);
        sz = AspectFit.fitToScreen(47, 64.0f, sz.width, sz.height - sz.width / 3.0f);

        cardWidth = sz.width;
        cardSpacing = cardWidth / 3.0f;
        cardHeight = sz.height;
        cardGap = cardHeight + cardWidth / 3.0f * 1.5f;

        cardRenderer.layout(cardWidth, cardHeight);
    }

    /**
     * After a card's 300-unit flight it calls processTurn in the same step, so that code passes
     * straight back through update.
     */
    private int advanceReveal(long dt) {
        animTime += dt;
        int handled = 0;

        if (animTime >= 300) {
            phase = PHASE_DEALING_NEXT;
            handled = processTurn();
        }

        return handled;
    }

    private void drawTable(GL10 gl) {
        drawHands(gl);
    }

    /**
     * When the slide ends, dealCard gives the first split hand its second card and starts
     * PHASE_DEAL_ONE_MORE.
     */
    private int advanceSlide(long dt) {
        animTime += dt;

        if (animTime >= 250) {
            dealCard();
        }

        return 0;
    }

    private void drawDealing(GL10 gl) {
        // p counts elapsed quarters; e.g. animTime 700 gives p = 2, showing both first cards face
        // up with the player's second in flight at amount 100/300. The dealer's second card is
        // only ever drawn in flight, face down.
        int p = (int) ((animTime / 1200.0f) * 4);
        int numPlayerCards = (p >= 1 ? 1 : 0) + (p >= 2 ? 1 : 0);
        int numDealerCards = (p >= 1 ? 1 : 0) + (p >= 3 ? 1 : 0);

        // Cards fly in one per quarter: player, dealer, player, dealer
        if (p == 0) {
            drawSwaying(gl, startX, mainHandY);
        }
        else {
            gl.glTranslatef(startX, mainHandY, 0);
            cardRenderer.draw(gl, playerHand.getCard(0));
            gl.glTranslatef(-startX, -mainHandY, 0);
        }

        if (numPlayerCards == 2) {
            if (p == 2) {
                drawSwaying(gl, startX + cardSpacing, mainHandY);
            }
            else {
                gl.glTranslatef(startX + cardSpacing, mainHandY, 0);
                cardRenderer.draw(gl, playerHand.getCard(1));
                gl.glTranslatef(-(startX + cardSpacing), -mainHandY, 0);
            }
        }

        if (numDealerCards >= 1) {
            if (p == 1) {
                drawSwaying(gl, startX, dealerY);
            }
            else {
                gl.glTranslatef(startX, dealerY, 0);
                cardRenderer.draw(gl, dealerHand.getCard(0));  
                gl.glTranslatef(-startX, -dealerY, 0);
            }
        }

        if (numDealerCards == 2) {
            drawSwaying(gl, startX + cardSpacing, dealerY);
        }
    }

    /**
     * Draws every row one card short for the active hand, then flies that missing card to the slot
     * after the others.
     */
    private void drawSelectedHand(GL10 gl) {
        int playerCards = playerHand.getCardCount();
        int dealerCards = dealerHand.getCardCount();
        int secondCards = splitHand.getCardCount();

        if (activeHand == HAND_FIRST) {
            --playerCards;
        }
        else if (activeHand == HAND_DEALER) {
            --dealerCards;
        }
        else if (activeHand == HAND_SECOND) {
            --secondCards;
        }

        drawHandRows(gl, playerCards, dealerCards, secondCards);

        // Draw partial
        if (activeHand == HAND_FIRST) {
            float y = !split ? mainHandY : splitHandY;
            float x = startX + playerCards * cardSpacing;
            drawSwaying(gl, x, y);
        }
        else if (activeHand == HAND_DEALER) {
            float x = startX + dealerCards * cardSpacing;
            drawSwaying(gl, x, dealerY);
        }
        else if (activeHand == HAND_SECOND) {
            float x = startX + secondCards * cardSpacing;
            drawSwaying(gl, x, secondSplitY);
        }
    }

    private void drawSlideOut(GL10 gl) {
        // The first card drops from mainHandY to splitHandY while the card moved into splitHand
        // travels from the second slot to the start of the secondSplitY row. The second translate
        // goes from the first card straight to (xx, yy), and the last one returns to the origin.
        float amount = animTime / 250.0f;
        drawHandRows(gl, 0, dealerHand.getCardCount(), 0);

        // Draw first
        float startY = mainHandY;
        float endY =splitHandY;
        float y = GeometryUtil.lerp(amount, startY, endY);

        gl.glTranslatef(startX, y, 0);
        cardRenderer.draw(gl, playerHand.getCard(0));
    
        float xx = GeometryUtil.lerp(amount, startX + cardSpacing, startX);
        float yy = GeometryUtil.lerp(amount, mainHandY, secondSplitY);
        gl.glTranslatef(-startX + xx, -y + yy, 0);
        cardRenderer.draw(gl, splitHand.getCard(0));
        gl.glTranslatef(-(xx), -(yy), 0);
    }

    private void drawResultBanners(GL10 gl) {
        float mainY = split ? splitHandY : mainHandY;
        gl.glTranslatef(0, mainY, 0);
        resultBanner.draw(gl, firstResult, firstDoubled);
        gl.glTranslatef(0, -mainY, 0);

        if (split) {
            gl.glTranslatef(0, secondSplitY, 0);
            resultBanner.draw(gl, secondResult, secondDoubled);
            gl.glTranslatef(0, -secondSplitY, 0);
        }

        gl.glTranslatef(0, dealerY, 0);
        resultBanner.draw(gl, dealerResult, false);
        gl.glTranslatef(0, -dealerY, 0);
    }

    /**
     * The second split hand's score waits for its second card, since right after the slide it
     * holds one.
     */
    private void drawScores(GL10 gl) {
        float y = split ? splitHandY : mainHandY;
        drawScore(gl, playerHand, y);

        if (split && splitHand.getCardCount() > 1) {
            drawScore(gl, splitHand, secondSplitY);
        }

        drawScore(gl, dealerHand, dealerY);
    }

    /**
     * Leaves out the active hand's score while its newest card is still flying in.
     */
    private void drawOtherScores(GL10 gl) {
        if (activeHand != HAND_FIRST) {
            float y = split ? splitHandY : mainHandY;
            drawScore(gl, playerHand, y);
        }

        if (split && activeHand != HAND_SECOND && splitHand.getCardCount() > 1) {
            drawScore(gl, splitHand, secondSplitY);
        }

        if (activeHand != HAND_DEALER) {
            drawScore(gl, dealerHand, dealerY);
        }
    }

    /**
     * Shown only after a split while a player hand is active. For 300 units after switching to the
     * second hand it slides between the two split rows, and stays hidden in that window if the
     * second hand is a blackjack.
     */
    private void drawActiveArrow(GL10 gl) {
        if (!split || activeHand == HAND_DEALER) {
            return;
        }

        // Animate it if necessary
        float y = cardHeight / 2.0f;

        if (flipTime < 300 && activeHand == HAND_SECOND) {
            if (splitHand.score.blackjack) {
                return;
            }

            float amount = flipTime / 300.0f;
            y += GeometryUtil.lerp(amount, splitHandY, secondSplitY);
        }
        else {
            y += activeHand == HAND_FIRST ? splitHandY : secondSplitY;
        }

        arrowTexture.bind();
        gl.glTranslatef(0, y, 0);
        arrowSprite.draw(gl);
        gl.glTranslatef(0, -y, 0);
    }

    /**
     * labelSprite shows a 12/64-tall strip of labelsTexture shifted in quarter rows: 0 for the
     * unsplit hand, 0.25 dealer, 0.5 second split hand, 0.75 first split hand. Every texture shift
     * and translate is undone before returning, e.g. the split branch ends with -0.75 after +0.5
     * and +0.25.
     */
    private void drawBetLabels(GL10 gl) {
        labelsTexture.bind();
        gl.glTranslatef(startX, dealerY, 0);
        labelSprite.translateTexCoords(0, 0.25f);
        labelSprite.draw(gl);
        labelSprite.translateTexCoords(0, -0.25f);

        if (split) {
            gl.glTranslatef(0, -dealerY + secondSplitY, 0);
            labelSprite.translateTexCoords(0, 0.5f);
            labelSprite.draw(gl);

            gl.glTranslatef(0, -secondSplitY + splitHandY, 0);
            labelSprite.translateTexCoords(0, 0.25f);
            labelSprite.draw(gl);
            labelSprite.translateTexCoords(0, -0.75f);

            gl.glTranslatef(-startX, -(splitHandY), 0);
        }
        else {
            float y = mainHandY;
            gl.glTranslatef(0, -dealerY + mainHandY, 0);
            labelSprite.draw(gl);
            gl.glTranslatef(-startX, -y, 0);
        }
    }

    private void drawResultLabel(GL10 gl) {
        labelsTexture.bind();
        gl.glTranslatef(startX, dealerY, 0);
        labelSprite.translateTexCoords(0, 0.25f);
        labelSprite.draw(gl);
        labelSprite.translateTexCoords(0, -0.25f);
        gl.glTranslatef(-startX, -dealerY, 0);
    }

    private void playDealSound() {
        if (settings.isSoundOn()) {
            soundPlayer.play(3);
        }
    }

    private void playClickSound() {
        if (settings.isSoundOn()) {
            soundPlayer.play(1);
        }
    }

    /**
     * A player hand that doubled or is finished (hard 21 or more, or blackjack) hands over through
     * selectNextHand; otherwise it returns 2 for a choice. The dealer draws while isRoundOpen
     * holds, then the results are set and 1 returned.
     */
    private int processTurn() {
        int result = 0;

        if (activeHand == HAND_FIRST) {
            if (firstDoubled || playerHand.score.finished) {
                selectNextHand();
            }
            else {
                phase = PHASE_DEALING_CHOICE;
                result = 2;
            }
        }
        else if (activeHand == HAND_SECOND) {
            if (secondDoubled || splitHand.score.finished) {
                selectNextHand();
            }
            else {
                phase = PHASE_DEALING_CHOICE;
                result = 2;
            }
        }
        else if (activeHand == HAND_DEALER) {
            if (isRoundOpen()) {
                dealCard();
            }
            else {
                updateResults();
                phase = PHASE_DEALER_TURN;
                result = 1;
            }
        }
        
        return result;
    }

    /**
     * Always open while the dealer's second card is hidden, so the first dealer step only reveals
     * it. Then it closes on a hard 17 or more, on a soft total per the rule, or once every player
     * hand has busted.
     */
    private boolean isRoundOpen() {
        boolean open = true;

        if (!dealerHand.hideSecond) {
            // rules.dealerStandsSoft17 makes the dealer stand on a soft 17, otherwise a soft 17 draws.
            // softTotal is 0 for hard hands, so these checks only fire on soft ones.
            if (rules.dealerStandsSoft17) {
                if (dealerHand.score.softTotal >= 17) {
                    open = false;
                }
            }
            else {
                if (dealerHand.score.softTotal > 17) {
                    open = false;
                }                
            }

            if (dealerHand.score.total >= 17) {
                open = false;
            }
            else if (playerHand.score.busted && (!split || split && splitHand.score.busted)) {
                open = false;
            }
        }
        
        return open;
    }

    private void setDealerResult() {
        if (dealerHand.score.busted) {
            dealerResult = RESULT_BUST;
        }
        else if (dealerHand.score.blackjack) {
            dealerResult = RESULT_BLACKJACK;
        }
        else {
            dealerResult = RESULT_NONE;
        }
    }

    /**
     * Order: bust, blackjack (a push against a dealer blackjack), then a hand the dealer is not
     * beaten by ties on equal best totals unless the dealer has blackjack; the rest win, including
     * every dealer bust. E.g. a three-card 21 against a dealer blackjack loses.
     */
    private void setFirstResult() {
        if (playerHand.score.busted) {
            firstResult = RESULT_BUST;
        }
        else if (playerHand.score.blackjack) {
            firstResult = dealerHand.score.blackjack ? RESULT_TIE : RESULT_BLACKJACK;
        }
        else if (playerHand.score.busted) {
            firstResult = RESULT_LOSE;
        }
        else if (!dealerHand.score.busted && !playerHand.beats(dealerHand)) {
            if (playerHand.tiesWith(dealerHand) && !dealerHand.score.blackjack) {
                firstResult = RESULT_TIE;
            }
            else {
                firstResult = RESULT_LOSE;
            }
        }
        else {
            firstResult = RESULT_WIN;
        }
        
    }

    private void setSecondResult() {
        if (!split) {
            // Same ladder for the split hand, with RESULT_NONE when there is no split.
            secondResult = RESULT_NONE;
        }
        else if (splitHand.score.busted) {
            secondResult = RESULT_BUST;
        }
        else if (splitHand.score.blackjack) {
            secondResult = dealerHand.score.blackjack ? RESULT_TIE : RESULT_BLACKJACK;
        }
        else if (splitHand.score.busted) {
            secondResult = RESULT_LOSE;
        }
        else if (!dealerHand.score.busted && !splitHand.beats(dealerHand)) {
            if (splitHand.tiesWith(dealerHand) && !dealerHand.score.blackjack) {
                secondResult = RESULT_TIE;
            }
            else {
                secondResult = RESULT_LOSE;
            }
        }
        else {
            secondResult = RESULT_WIN;
        }
    }

    private void updateResults() {
        setDealerResult();
        setFirstResult();
        setSecondResult();
    }

    public int update(long dt) {
        // flipTime advances only after a split and stops at the arrow slide's 300.
        // PHASE_DEALING_CHOICE and PHASE_DEALER_TURN wait for the caller.
        if (split) {
            flipTime += dt;

            if (flipTime > 300) {
                flipTime = 300;
            }
        }

        int result = 0;

        switch (phase) {
            case PHASE_DEALING:
                result = advanceDealing(dt);
                break;
            case PHASE_DEAL_ONE_MORE:
                result = advanceReveal(dt);
                break;
            case PHASE_DEALING_NEXT:
                result = processTurn();
                break;
            case PHASE_SLIDE_RIGHT:
                result = advanceSlide(dt);
                break;
        }

        return result;
    }

    public void reset() {
        split = false;
        secondDoubled = false;
        firstDoubled = false;
        phase = 0;
    }

    public void resize(float w, float h, float top, float areaHeight) {
        // layout runs first because the rows use cardGap. halfSpacing works out equal to spacing,
        // a third of what three gaps leave. E.g. top 100, areaHeight 1000, gap 200: splitHandY
        // 233.3, secondSplitY 566.7, dealerY 900, mainHandY 400.
        layout(w, h, top, areaHeight);

        startX = w / 5.5f;

        float gap = cardGap;

        float available = areaHeight - gap * 3;
        float spacing = available / 3.0f;
        float halfSpacing = (available - spacing) / 2.0f;

        splitHandY = spacing + top;
        secondSplitY = splitHandY + gap + halfSpacing;
        dealerY = halfSpacing + (secondSplitY + gap);
        mainHandY = (dealerY - top) / 2.0f + top - gap / 2.0f;

        // Position and resize the result banners
        resultBanner.layout(w / 2.0f, cardWidth * 3, cardHeight / 3.0f);
        scoreSprite.layout(cardWidth / 3.0f);

        // Resize the arrow
        AspectFit.Size sz = AspectFit.fitToScreen(64, 64, startX * 0.75f, cardHeight * 0.75f);
        float ax = sz.width / 2;
        arrowSprite = new QuadMesh(startX / 2 - ax, -ax, sz.width, sz.height, 0, 0, 1, 1);

        // Make the labels
        float gapDist = cardGap - cardHeight;
        sz = AspectFit.fitToScreen(64, 12, cardWidth * 0.8f, gapDist);
        labelSprite = new QuadMesh(cardWidth * 0.11f, cardHeight, sz.width, sz.height, 0, 0, 1, (1 / 64.0f) * 12);
    }

    public void setCardStyle(int style) {
        cardRenderer.setStyle(style);
    }

    public void readState(DataInputStream s) throws IOException {
        // Must read exactly what writeState writes, in order: ten scene fields, the player, split
        // and dealer hands, then the deck.
        phase = s.readInt();
        activeHand = s.readInt();
        firstResult = s.readInt();
        dealerResult = s.readInt();
        secondResult = s.readInt();
        animTime = s.readLong();
        flipTime = s.readLong();
        split = s.readBoolean();
        firstDoubled = s.readBoolean();
        secondDoubled = s.readBoolean();

        playerHand.readState(s);
        splitHand.readState(s);
        dealerHand.readState(s);
        deck.readState(s);
    }

    public void writeState(DataOutputStream s) throws IOException {
        s.writeInt(phase);
        s.writeInt(activeHand);
        s.writeInt(firstResult);
        s.writeInt(dealerResult);
        s.writeInt(secondResult);
        s.writeLong(animTime);
        s.writeLong(flipTime);
        s.writeBoolean(split);
        s.writeBoolean(firstDoubled);
        s.writeBoolean(secondDoubled);

        playerHand.writeState(s);
        splitHand.writeState(s);
        dealerHand.writeState(s);
        deck.writeState(s);
    }

    public void drawHands(GL10 gl) {
        drawHandRows(gl,
                    playerHand.getCardCount(),
                    dealerHand.getCardCount(),
                    splitHand.getCardCount());
    }

    /**
     * Draws only the first playerRow, dealerRow and secondRow cards, so callers can hold back
     * cards in flight. Each row steps right by cardSpacing per card and then moves back by the
     * whole row; the dealer's second card is face down while hideSecond is set.
     */
    public void drawHandRows(GL10 gl, int playerRow, int dealerRow, int secondRow) {
        float firstHandY = split ? splitHandY : mainHandY;

        // Positions for card rows
        gl.glTranslatef(startX, firstHandY, 0);
        for (int i = 0; i < playerRow; ++i) {
            cardRenderer.draw(gl, playerHand.getCard(i));
            gl.glTranslatef(cardSpacing, 0, 0);
        }
        gl.glTranslatef(-startX - (playerRow * cardSpacing), -firstHandY, 0);

        gl.glTranslatef(startX, dealerY, 0);
        for (int i = 0; i < dealerRow; ++i) {
            if (i == 1 && dealerHand.hideSecond) {
                cardRenderer.draw(gl);
            }
            else {
                cardRenderer.draw(gl, dealerHand.getCard(i));      
            }
            gl.glTranslatef(cardSpacing, 0, 0);
        }
        gl.glTranslatef(-startX - (dealerRow * cardSpacing), -dealerY, 0);

        gl.glTranslatef(startX, secondSplitY, 0);
        for (int i = 0; i < secondRow; ++i) {
            cardRenderer.draw(gl, splitHand.getCard(i));
            gl.glTranslatef(cardSpacing, 0, 0);
        }
        gl.glTranslatef(-startX - (secondRow * cardSpacing), -secondSplitY, 0);
    }

    public int getSpriteCount() {
        // Sums loaded-texture counts of the sprites and renderer, plus one per loaded scene
        // texture.
        int cards = resultBanner.getLoadedState() + scoreSprite.getState() + cardRenderer.countLoadedTextures();
        cards += arrowTexture.loaded ? 1 : 0;
        cards += labelsTexture.loaded ? 1 : 0;
        return cards;
    }

    public void draw(GL10 gl) {
        switch (phase) {
            case PHASE_DEALING:
                drawDealing(gl);
                break;
            case PHASE_DEALING_CHOICE:
            case PHASE_DEALING_NEXT:
                drawTable(gl);
                drawBetLabels(gl);
                drawScores(gl);
                drawActiveArrow(gl);
                break;
            case PHASE_DEAL_ONE_MORE:
            {
                drawSelectedHand(gl);
                drawBetLabels(gl);
                drawOtherScores(gl);
                drawActiveArrow(gl);
                break;
            }
            case PHASE_DEALER_TURN:
            {
                drawTable(gl);
                drawResultBanners(gl);
                drawBetLabels(gl);
                drawScores(gl);
                break;
            }
            case PHASE_SLIDE_RIGHT:
            {
                drawSlideOut(gl);
                drawResultLabel(gl);
                drawScore(gl, dealerHand, dealerY);
                break;
            }
        }
    }

    public void startRound() {
        deck.shuffle();
        playerHand.clearCards();
        dealerHand.clearCards();
        splitHand.clearCards();

        phase = PHASE_DEALING;
        animTime = 0;
        activeHand = HAND_FIRST;
        split = false;
        firstDoubled = false;
        secondDoubled = false;
        // Set before the dealer's cards go in so addCard already scores only the up card; the deal
        // order matches drawDealing's flight order.
        dealerHand.hideSecond = true;

        // Player and dealer alternate, two cards each
        playerHand.addCard(deck.nextCard());
        dealerHand.addCard(deck.nextCard());
        playerHand.addCard(deck.nextCard());
        dealerHand.addCard(deck.nextCard());
    }

    public int getCardStyle() {
        return cardRenderer.style;
    }

    public void dealCard() {
        // Any active value other than first or dealer feeds the second split hand. For a dealer
        // with a hidden card it only reveals it and keeps the phase, so the next processTurn
        // decides again; otherwise it starts a 300-unit flight in PHASE_DEAL_ONE_MORE.
        if (activeHand == HAND_FIRST) {
            playerHand.addCard(deck.nextCard());
        }
        else if (activeHand == HAND_DEALER) {
            if (dealerHand.hideSecond) {
                dealerHand.reveal();
                playClickSound();
                return;
            }
            else {
                dealerHand.addCard(deck.nextCard());
            }
        }
        else {
            splitHand.addCard(deck.nextCard());
        }

        playDealSound();
        phase = PHASE_DEAL_ONE_MORE;
        animTime = 0;
    }

    public void selectNextHand() {
        // One step per call, first to second (when split) to dealer; the second-to-dealer check
        // comes first so one call cannot skip a hand. Entering the second hand deals its second
        // card and restarts flipTime; entering the dealer sets PHASE_DEALING_NEXT so update drives
        // the dealer.
        if (activeHand == HAND_SECOND) {
            activeHand = HAND_DEALER;
        }
        
        if (activeHand == HAND_FIRST) {
            activeHand = split ? HAND_SECOND : HAND_DEALER;

            if (activeHand == HAND_SECOND) {
                dealCard();
                flipTime = 0;
            }
        }
        
        if (activeHand == HAND_DEALER) {
            phase = PHASE_DEALING_NEXT;
        }
    }

    public boolean canDoubleDown() {
        // score.canDouble is only true for a hand of exactly two cards.
        return activeHand == HAND_FIRST ? playerHand.score.canDouble : (activeHand == HAND_SECOND ? splitHand.score.canDouble : false);
    }

    public boolean canSplit() {
        return (!split && activeHand == HAND_FIRST) ? playerHand.score.canSplit : false;
    }

    public void split() {
        split = true;

        // The card is copied before removeCard drops it, leaving one card in each hand.
        splitHand.addCard(playerHand.getCard(1));
        playerHand.removeCard(1);
        animTime = 0;
        flipTime = 0;
        phase = PHASE_SLIDE_RIGHT;
    }

    public void doubleDown() {
        if (activeHand == HAND_FIRST) {
            firstDoubled = true;
        }
        else {
            secondDoubled = true;
        }

        // The doubled flag makes processTurn move on after this single card.
        dealCard();
    }

    public boolean isSplit() { return split; }
    public boolean isFirstDoubled() { return firstDoubled; }
    public boolean isSecondDoubled() { return secondDoubled; }
    public boolean hasFirstBlackjack() { return playerHand.score.blackjack; }
    public boolean hasSecondBlackjack() { return split && splitHand.score.blackjack; }
    /**
     * compareWithDealer codes; without a split the second hand reports 1, a loss.
     */
    public int getFirstHandResult() { return compareWithDealer(playerHand); }
    public int getSecondHandResult() { return (split ? compareWithDealer(splitHand) : 1); }

    public int getSpecialHandType() {
        // To find the best, we need to poll the hand directly
        int result = 0;
        int num = playerHand.getCardCount();

        // A first-card 7 with a non-7 second card gives 1, two 7s with different ids 2, equal ids
        // 3; a third 7 gives 4, or 5 when all three ids match, 6 when all are 46. Ids are compared
        // raw, not by rank, and the higher of the two hands' codes is returned.
        if (num >= 2) {
            int v0 = playerHand.getCardValue(0);
            int v1 = playerHand.getCardValue(1);
            int r0 = playerHand.getCard(0);
            int r1 = playerHand.getCard(1);

            if (v0 == 7) {
                if (v1 == 7) {
                    result = r0 == r1 ? 3 : 2;

                    if (num >= 3) {
                        int v2 = playerHand.getCardValue(2);
                        int r2 = playerHand.getCard(2);

                        if (v2 == 7) {
                            if (r0 == r1 && r0 == r2) {
                                result = r0 == 46 ? 6 : 5;
                            }
                            else {
                                result = 4;
                            }
                        }
                    }
                }
                else {
                    result = 1;
                }
            }
        }

        // Compute for secondary
        int splitResult = 0;

        if (split) {
            num = splitHand.getCardCount();

            if (num >= 2) {
                int v0 = splitHand.getCardValue(0);
                int v1 = splitHand.getCardValue(1);
                int r0 = splitHand.getCard(0);
                int r1 = splitHand.getCard(1);

                if (v0 == 7) {
                    if (v1 == 7) {
                        splitResult = r0 == r1 ? 3 : 2;

                        if (num >= 3) {
                            int v2 = splitHand.getCardValue(2);
                            int r2 = splitHand.getCard(2);

                            if (v2 == 7) {
                                if (r0 == r1 && r0 == r2) {
                                    splitResult = r0 == 46 ? 6 : 5;
                                }
                                else {
                                    splitResult = 4;
                                }
                            }
                        }
                    }
                    else {
                        splitResult = 1;
                    }
                }
            }
        }

        // The better of the two hands counts
        return Math.max(result, splitResult);
    }
}
