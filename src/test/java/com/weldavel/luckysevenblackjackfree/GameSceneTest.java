/*
 * Checks how a dealt round settles and what each stake costs. deal() takes the balance, places the
 * stake and writes a save file holding a round just dealt, with chosen player, dealer and shoe
 * cards. It then opens a GameScene on that save and steps it. press() and tapDeal() touch buttons
 * at the positions read from the scene's private fields, and run() pumps timed updates until the
 * round settles. net() then reports the balance change against the one deal() recorded, in cents.
 * The alerts handler counts messages with what 0, which the last test reads as refused stakes.
 */
package com.weldavel.luckysevenblackjackfree;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

/**
 * Settlement as a round reaches it: a save holds a round just dealt (as startNewGame leaves it,
 * the stake withdrawn), the scene deals it out and the player acts through the buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSceneTest {
    /**
     * Button indices as they appear in the private field names "posButton" + index; the deal
     * button is index 0.
     */
    private static final int HIT = 2, STAND = 3, DOUBLE = 4, SPLIT = 5;
    /**
     * Compared with the scene's private state field to show a refused double or split leaves the
     * player choosing.
     */
    private static final int STATE_ACTION_MENU = 2;

    private GameApplication app;
    private ProfileManager profiles;
    private Handler ui;
    private Handler alerts;
    private int notEnoughMoney;
    private GameScene scene;
    /**
     * Balance taken before the stake is placed, so net() includes the stake itself as well as any
     * payout.
     */
    private int before;

    @Before
    public void profile() {
        app = TestSupport.app();
        profiles = app.session.profiles;
        profiles.addProfile("P");
        ui = new Handler(Looper.getMainLooper());
        // Returning true consumes every alert; only messages with what 0 are counted.
        alerts = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 0) {
                notEnoughMoney++;
            }
            return true;
        });
    }

    private GameScene open() {
        // The height of 800 here must match the 800 that touch() subtracts from, or taps land on
        // the wrong buttons.
        GameScene opened = new GameScene(app, new TextureManager(app, null), ui, alerts);
        opened.setViewSize(480, 800);
        return opened;
    }

    /** Saves a dealt round of the given cards (the deck's next cards after them) and deals it out. */
    private void deal(int bet, boolean luckySeven, int[] player, int[] dealer, int... deck) throws IOException {
        before = profiles.getMoney();
        // The Lucky Seven side bet adds 100 cents ($1) on top of the main stake, and both leave
        // the balance together.
        profiles.placeBet(luckySeven ? bet + 100 : bet, 0);
        DataOutputStream out = new DataOutputStream(app.openFileOutput(profiles.getCurrentSaveName(), 0));
        // The fields must follow exactly the order the scene's loader reads; one missing or extra
        // field shifts every later value.
        out.writeInt(1);                              // version
        out.writeInt(1);                              // STATE_DEAL
        out.writeInt(0);                              // animType
        out.writeInt(0);                              // animAmount
        out.writeInt(0);                              // phase
        out.writeInt(bet);
        out.writeInt(0);                              // totalWon
        out.writeLong(0);                             // elapsedMs
        // Seven false flags, hasWin through menuSplit.
        for (int i = 0; i < 7; i++) {
            out.writeBoolean(false);                  // hasWin .. menuSplit
        }
        out.writeBoolean(true);                       // roundActive
        out.writeBoolean(luckySeven);                 // sideBet
        out.writeInt(0);                              // winAmount
        out.writeInt(0);                              // animMode
        out.writeInt(0);                              // resultValue
        out.writeInt(luckySeven ? 100 : 0);           // payoutShown
        out.writeInt(0);                              // resolveTarget
        out.writeInt(0);                              // chip slot
        // The player's cards form the first hand, with an empty second hand, then the dealer's
        // cards, and the varargs deck as the next cards drawn.
        TableSceneTest.writeRound(out, 1, 0, false, player, new int[0], dealer, true, deck);
        out.close();
        scene = open();
        // A 1500 ms step moves the loaded round forward before any button is pressed.
        scene.update(1500);
    }

    private void run() {
        // Twenty-five 400 ms steps give ten simulated seconds, long enough for dealing, dealer
        // play and payout animations to finish.
        for (int i = 0; i < 25; i++) {
            scene.update(400);
        }
        // Delivers posted handler messages, such as alerts, that the updates queued on the main
        // looper.
        TestSupport.idle();
    }

    private void touch(float x, float glY) {
        // Converts a bottom-origin y, as the button positions are stored, to the view's top-origin
        // y.
        scene.onTouchDown(x, 800 - glY);
    }

    private void press(int... buttons) {
        CardTableButtons table = TestSupport.field(scene, "buttons");
        for (int b : buttons) {
            // Updating before each tap lets the action menu appear, so the button positions are
            // current when touched.
            run();
            PointF at = TestSupport.field(table, "posButton" + b);
            touch(at.x, at.y);
        }
        run();
    }

    /** Taps the deal button and lets one update handle the press (no round is played). */
    private void tapDeal() {
        PointF at = TestSupport.field(TestSupport.field(scene, "buttons"), "posButton0");
        touch(at.x, at.y);
        scene.update(300);
        TestSupport.idle();
    }

    private int net() {
        run();
        return profiles.getMoney() - before;
    }

    @Test
    public void settlementPaysEvenMoneyThreeToTwoAndReturnsThePush() throws IOException {
        // With ten and face cards valued 10: 19 beats 18 for +1000, 17 loses -1000 and 18 against
        // 9,9 pushes.
        deal(1000, false, new int[] {10, 9}, new int[] {10, 8});
        press(STAND);
        assertEquals(1000, net());
        deal(1000, false, new int[] {10, 7}, new int[] {10, 8});
        press(STAND);
        assertEquals(-1000, net());
        deal(1000, false, new int[] {10, 8}, new int[] {9, 9});
        press(STAND);
        assertEquals(0, net());
        // Ace and king settle with no button press: +1500 is three to two on 1000, and a dealer
        // ace and queen makes it a push.
        deal(1000, false, new int[] {1, 13}, new int[] {10, 8});
        assertEquals(1500, net());
        deal(1000, false, new int[] {1, 13}, new int[] {1, 12});
        assertEquals(0, net());
        deal(1000, false, new int[] {10, 9}, new int[] {10, 1});
        assertEquals(-1000, net());                                 // dealer natural
    }

    @Test
    public void doubleStakesTwiceOnOneMoreCardAndSplitStakesEachHand() throws IOException {
        // 5+6 is 11, and doubling draws one 10 for 21 against the dealer's 17, winning twice the
        // stake. The extra 2 in the deck is never drawn.
        deal(1000, false, new int[] {5, 6}, new int[] {10, 7}, 10, 2);
        press(DOUBLE);
        assertEquals(2000, net());                                  // 21 on one card
        deal(1000, false, new int[] {5, 6}, new int[] {10, 7}, 2, 10);
        press(DOUBLE);
        assertEquals(-2000, net());
        // Pressing DOUBLE on 18 does nothing, so STAND plays 18 against 17 for a plain +1000.
        deal(1000, false, new int[] {10, 8}, new int[] {10, 7}, 2);
        press(DOUBLE, STAND);                                       // 18 may not double
        assertEquals(1000, net());
        // first hand 8+2, hit 10: 20 wins; second 8+10: 18 pushes the dealer's 16+2
        deal(1000, false, new int[] {8, 21}, new int[] {10, 6}, 2, 10, 10, 2);
        press(SPLIT, HIT, STAND, STAND);
        assertEquals(1000, net());
    }

    @Test
    public void luckySevenPaysItsTableForTheBestHandTypeReached() throws IOException {
        int[] dealer19 = {10, 9};
        // Each winning side bet gives back its 100 stake on top of the listed payout, while the
        // main hand's 9 loses 1000 to 19.
        deal(1000, true, new int[] {7, 2}, dealer19);
        press(STAND);
        assertEquals(500 - 1000, net());
        // Card 20 is a seven of the second suit, so this is two sevens of different suits; 7 and 7
        // repeats one card id, so it is a same-suit pair.
        deal(1000, true, new int[] {7, 20}, dealer19);
        press(STAND);
        assertEquals(5000 - 1000, net());
        deal(1000, true, new int[] {7, 7}, dealer19);
        press(STAND);
        assertEquals(10000 - 1000, net());
        // The third seven makes a hard 21 that ends the hand and beats 19, so the main stake wins
        // +1000.
        deal(1000, true, new int[] {7, 20}, dealer19, 33);
        press(HIT);
        assertEquals(50000 + 1000, net());
        deal(1000, true, new int[] {7, 7}, dealer19, 7);
        press(HIT);
        assertEquals(500000 + 1000, net());
        // Card 46 is a seven of the fourth suit; three of them pay more than three sevens of the
        // first suit.
        deal(1000, true, new int[] {46, 46}, dealer19, 46);
        press(HIT);
        assertEquals(2000000 + 1000, net());
        deal(1000, true, new int[] {10, 8}, dealer19);
        press(STAND);
        assertEquals(-100 - 1000, net());                           // no 7: the $1 is lost
        // two 7s pay at the deal; after the split, the second hand's 20,20 pays the rest of type 3
        deal(1000, true, new int[] {7, 20}, dealer19, 5, 20);
        // The split hands, 7+5 and 7+7, stand and both lose to 19, so 2000 in stakes is lost
        // against the 10000 side payout.
        press(SPLIT, STAND, STAND);
        assertEquals(10000 - 2000, net());
    }

    @Test
    public void anteStopsAtFiveHundredDollars() {
        scene = open();
        BettingTable table = TestSupport.field(scene, "tableLayout");
        before = profiles.getMoney();
        // Touch y values are measured from the bottom, as touch() expects.
        touch(40, 44);                                              // the $1 chip
        touch(table.getLeftX(), table.getCircleY());
        scene.update(300);
        touch(440, 44);                                             // the $500 chip
        touch(table.getLeftX(), table.getCircleY());
        scene.update(300);
        // $1 and then $500 twice would add up to $1001, but the stake taken is 50000 cents ($500),
        // the ante's ceiling.
        touch(table.getLeftX(), table.getCircleY());
        scene.update(300);
        tapDeal();
        assertEquals(-50000, profiles.getMoney() - before);
    }

    @Test
    public void aStakeTheBalanceCannotCoverAlertsAndTakesNothing() throws IOException {
        scene = open();
        BettingTable table = TestSupport.field(scene, "tableLayout");
        // Sets the balance to exactly 50 cents, below the 100-cent chip.
        profiles.addMoney(50 - profiles.getMoney());
        touch(40, 44);
        touch(table.getLeftX(), table.getCircleY());
        scene.update(300);
        tapDeal();
        assertEquals(1, notEnoughMoney);
        assertEquals(50, profiles.getMoney());

        profiles.addMoney(500000);
        // Card 18 is a five of the second suit, so the pair can be split and its 10 can be
        // doubled.
        deal(1000, false, new int[] {5, 18}, new int[] {10, 7});   // 5, 5: may double or split
        // Leaves 500 cents, which cannot cover the extra 1000 that either a double or a split
        // needs.
        profiles.addMoney(500 - profiles.getMoney());
        press(DOUBLE);
        press(SPLIT);
        // One alert from the ante plus one each for DOUBLE and SPLIT. Neither takes money, and the
        // player stays at the action menu.
        assertEquals(3, notEnoughMoney);
        assertEquals(500, profiles.getMoney());
        assertEquals(STATE_ACTION_MENU, (int) TestSupport.<Integer>field(scene, "state"));
    }
}
