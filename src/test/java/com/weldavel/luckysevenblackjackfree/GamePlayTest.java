/*
 * Plays the game screen end to end from ProfileHome through GameDriver. The tests cover betting
 * with chips, dealing, playing and settling rounds, saving and resuming, the options menu and its
 * dialogs, settings, sounds and the deal log. setUp adds one profile "P" for each test. Money is
 * counted in cents: the $5 chip is 500 and a $5000 balance is 500000. handReturn and lucky7Return
 * work out the expected returns from the dealt cards on their own, and the test compares them with
 * the scene's totalWon and the profile balance.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import static com.weldavel.luckysevenblackjackfree.GameDriver.*;
import static com.weldavel.luckysevenblackjackfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game screen, played from ProfileHome through the GPU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private ProfileManager profiles;

    @Before
    public void setUp() {
        profiles = app().session.profiles;
        // A fresh profile has no save, so ProfileHome hides its resume button until a round is
        // saved.
        profiles.addProfile("P");
    }

    @Test
    public void newGameClearsSaveAndSessionTallyWhileResumeBringsBackTheSavedRound() throws Exception {
        assertEquals(View.GONE, home().findViewById(R.id.resumeGameBtn).getVisibility());
        GameDriver game = new GameDriver(R.id.gotoGameBtn).ready();
        game.tapChip(1);
        game.tapCircle(false);
        game.button(0);
        game.until(() -> game.state() == DEALING, "the deal");
        String cards = game.cards();
        // Pausing, stopping and destroying the screen in the middle of the deal saves that round
        // to the profile.
        game.controller.pause().stop().destroy();

        GameDriver resumed = new GameDriver(R.id.resumeGameBtn);
        // Creating the surface loads the save, so the bet, state and cards come back unchanged.
        assertEquals(500, resumed.bet());
        assertEquals(DEALING, resumed.state());
        assertEquals(cards, resumed.cards());
        resumed.controller.pause().stop().destroy();

        ProfileHome home = home();
        // Starting a new game deletes the save and zeroes the session tally. The lifetime tally
        // keeps the one hand dealt.
        home.findViewById(R.id.gotoGameBtn).performClick();
        assertFalse(profiles.hasSaveFile());
        assertEquals(0, profiles.getWallet().sessionStats.hands);
        assertEquals(1, profiles.getWallet().lifetimeStats.hands);
        assertEquals(GameScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, home().findViewById(R.id.resumeGameBtn).getVisibility());
    }

    @Test
    public void roundIsBetDealtPlayedAndSettledIntoTheBalance() throws Exception {
        GameDriver game = new GameDriver(R.id.gotoGameBtn);
        // Before any frame has run, the loading screen is still up, so progress is below 1 and the
        // table's widgets are hidden.
        assertTrue(game.scene.getLoadProgress() < 1f);
        assertEquals(View.INVISIBLE, game.screen.findViewById(R.id.gameplayWidgets).getVisibility());
        game.ready();

        game.tapChip(1);
        game.tapCircle(false);
        assertEquals(500, game.bet());
        game.dragChipToAnte(5);
        // The ante becomes 50000 rather than 50500, so the dragged chip does not add to the $5
        // already placed.
        assertEquals(50000, game.bet());
        game.tapCircle(true);
        // The lucky-7 circle takes $1 even with the $500 chip selected.
        assertEquals("$500 + $1", game.label(R.id.betLbl));
        game.button(1);
        assertEquals("$0", game.label(R.id.betLbl));

        game.tapChip(1);
        game.tapCircle(false);
        game.tapCircle(true);
        assertEquals("$5 + $1", game.label(R.id.betLbl));
        int before = money();
        game.button(0);
        game.playRound();
        List<Integer> player = game.cards("playerHand"), dealer = game.cards("dealerHand");
        int won = handReturn(player, dealer, 500) + lucky7Return(player);
        assertEquals(won, (int) game.<Integer>get("totalWon"));
        // The deal takes the $5 ante and the $1 side bet, 600 in all, and the returns include the
        // stakes.
        assertEquals(before - 600 + won, money());
        assertEquals(MoneyFormatter.formatDollars(money()), game.label(R.id.balanceLbl));
        assertEquals("Win: " + MoneyFormatter.formatDollars(won), game.label(R.id.winResultStr));
    }

    /** What a hand gives back: nothing on a loss, the stake on a push, twice it on a win, 2.5 times on a natural. */
    private static int handReturn(List<Integer> player, List<Integer> dealer, int stake) {
        int p = total(player), d = total(dealer);
        boolean natural = player.size() == 2 && p == 21, dealerNatural = dealer.size() == 2 && d == 21;
        // A bust, or a dealer natural against a hand that is not one, loses the whole stake.
        if (p > 21 || dealerNatural && !natural) {
            return 0;
        }
        if (natural) {
            // A natural against a dealer natural pushes. Otherwise it pays 2.5 times, so a 500
            // stake returns 1250.
            return dealerNatural ? stake : stake * 5 / 2;
        }
        return d > 21 || p > d ? 2 * stake : p == d ? stake : 0;
    }

    /**
     * A card id of 1 to 52 gives a rank of 1 to 13, with face cards capped at 10. For example, id
     * 25 gives rank 12 and value 10.
     */
    private static int value(int card) {
        return Math.min((card - 1) % 13 + 1, 10);
    }

    private static int total(List<Integer> cards) {
        int sum = 0;
        boolean ace = false;
        for (int card : cards) {
            sum += value(card);
            ace |= value(card) == 1;
        }
        // One ace counts as 11 when that doesn't bust, so an ace and a 6 give 17. Two aces can
        // never both be 11.
        return ace && sum + 10 <= 21 ? sum + 10 : sum;
    }

    /** The $1 lucky-7 bet's return by the paytable (stake included), from the hand's first three cards. */
    private static int lucky7Return(List<Integer> cards) {
        int sevens = 0;
        // Counts the leading run of sevens among the first three cards, stopping at the first card
        // that is not a seven.
        while (sevens < Math.min(3, cards.size()) && value(cards.get(sevens)) == 7) {
            sevens++;
        }
        // "same" needs at least two sevens and identical card ids, so the sevens must match in
        // suit as well as rank.
        boolean same = sevens >= 2 && cards.get(1).equals(cards.get(0)) && (sevens < 3 || cards.get(2).equals(cards.get(0)));
        // The returns in cents are indexed by the number of sevens. The second row is for
        // identical cards.
        int[][] pays = {{0, 500, 5000, 50000}, {0, 500, 10000, 500000}};
        int pay = pays[same ? 1 : 0][sevens];
        if (same && sevens == 3 && cards.get(0) == 46) {
            pay = 2000000;
        }
        // Adding 100 returns the $1 stake on any win. For example, two mixed sevens return 500 +
        // 100 = 600.
        return pay == 0 ? 0 : pay + 100;
    }

    // A bet the balance can't cover, and the balance reset from that dialog
    @Test
    public void betBeyondTheBalanceIsRefusedAndTheBalanceCanBeReset() throws Exception {
        // The new profile's 500000 less 499600 leaves 400 cents, which is less than the 500 the $5
        // chip needs.
        profiles.addMoney(-499_600);
        GameDriver game = new GameDriver(R.id.gotoGameBtn).ready();
        game.tapChip(1);
        game.tapCircle(false);
        game.button(0);
        game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the dialog");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You do not have enough money to make this bet.", shadowOf(refused).getMessage().toString());
        assertEquals(BETTING, game.state());
        // The refused bet takes no money and leaves the round in betting.
        assertEquals(400, money());

        // The refusal's positive button leads on to the reset confirmation.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset balance to $5000?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(500000, money());
        assertEquals("$5000", game.label(R.id.balanceLbl));
    }

    @Test
    public void optionsMenuOpensFromTitleBarAndMenuKeyAndRunsItsItems() throws Exception {
        GameDriver game = new GameDriver(R.id.gotoGameBtn);
        View decor = game.screen.getWindow().getDecorView();
        // A press while the loading screen shows opens nothing, and leaves the next open whole.
        pressMenuKey(decor);
        Menu menu = shadowOf(game.screen).getOptionsMenu();
        assertTrue(menu == null || menu.size() == 0);
        game.ready();
        pressMenuKey(decor);
        menu = shadowOf(game.screen).getOptionsMenu();
        // Once the table shows, the menu key opens all six items.
        assertEquals(6, menu.size());

        // Emptied, the menu shows whether the next open prepares it again: the title bar's button does, the title doesn't.
        game.screen.closeOptionsMenu();
        menu.clear();
        // Both taps fall in the title bar, 48 pixels below the top. W / 2 is the title and W - 48
        // is the menu button at the right end.
        game.tap(W / 2f, H - 48);
        assertEquals(0, menu.size());
        game.tap(W - 48, H - 48);
        assertEquals(6, menu.size());

        // Items 0, 4 and 5 open the balance reset, the bonus paytable and the developer's web
        // page.
        shadowOf(game.screen).clickMenuItem(0);
        assertEquals("Reset balance to $5000?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(game.screen).clickMenuItem(4);
        assertEquals(game.screen.getString(R.string.bonusPaytableTitle), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        shadowOf(game.screen).clickMenuItem(5);
        Intent page = shadowOf(game.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.gamestudio.example", page.getDataString());
    }

    private static void pressMenuKey(View decor) {
        // A down and an up event together make one full key press.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    // Appearance and Sound
    @Test
    public void appearanceAndSoundAreKeptInTheSettingsFileAndApplied() throws Exception {
        GameDriver game = new GameDriver(R.id.gotoGameBtn).ready();
        // Item 3 opens the appearance and sound dialog.
        shadowOf(game.screen).clickMenuItem(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.backStyleSpin)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.tableColSpin)).setSelection(3);
        dialog.findViewById(R.id.soundChk).performClick();
        dialog.findViewById(R.id.fullscreenChk).performClick();
        idle();
        // The window flag clears at once, so the fullscreen checkbox was on and a click turns it
        // off.
        assertEquals(0, flags(game) & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.findViewById(R.id.keepscreenOnChk).performClick();
        idle();
        assertNotEquals(0, flags(game) & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.findViewById(R.id.closeBtn).performClick();
        assertFalse(dialog.isShowing());

        // A new Settings read from storage proves that the choices were saved, not just applied.
        Settings kept = new Settings(app());
        assertEquals(2, kept.getCardStyle());
        assertEquals(3, kept.getTableColor());
        assertFalse(kept.isSoundOn());
        assertFalse(kept.isFullscreen());
        assertTrue(kept.isKeepScreenOn());
    }

    private static int flags(GameDriver game) {
        return game.screen.getWindow().getAttributes().flags;
    }

    @Test
    public void chipDealAndWinSoundsPlayOnlyWhileSoundIsOn() throws Exception {
        GameDriver game = new GameDriver(R.id.gotoGameBtn).ready();
        // The sound pool is read from the scene's soundPlayer so that its shadow can report which
        // sounds played.
        ShadowSoundPool sounds = shadowOf((SoundPool) field(game.get("soundPlayer"), "soundPool"));
        game.tapChip(1);
        game.tapCircle(false);
        assertTrue(sounds.wasResourcePlayed(R.raw.click_a));
        playUntilAWin(game);
        assertTrue(sounds.wasResourcePlayed(R.raw.whoosh));
        assertTrue(sounds.wasResourcePlayed(R.raw.good));

        shadowOf(game.screen).clickMenuItem(3);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.soundChk)).performClick();
        game.until(() -> game.state() == BETTING, "the next round");
        // Clearing the record makes the later checks see only the plays made after sound went off.
        sounds.clearPlayed();
        game.tapCircle(false);
        playUntilAWin(game);
        assertFalse(sounds.wasResourcePlayed(R.raw.click_a));
        assertFalse(sounds.wasResourcePlayed(R.raw.whoosh));
        assertFalse(sounds.wasResourcePlayed(R.raw.good));
    }

    private static void playUntilAWin(GameDriver game) {
        // Outcomes are random, so rounds repeat until one wins, for up to a minute.
        for (long end = System.currentTimeMillis() + 60000; ; ) {
            game.button(0);
            game.playRound();
            if (game.<Integer>get("totalWon") > 0) {
                return;
            }
            assertTrue("no win in a minute", System.currentTimeMillis() < end);
            // Betting must come back before the next deal button press counts.
            game.until(() -> game.state() == BETTING, "the next round");
        }
    }

    @Test
    public void leavingTheGameSavesRoundAndProfileForTheNextStart() throws Exception {
        GameDriver game = new GameDriver(R.id.gotoGameBtn).ready();
        game.tapChip(2);
        game.tapCircle(false);
        game.button(0);
        game.until(() -> game.state() == DEALING, "the deal");
        String cards = game.cards();
        // Pausing alone writes both the round save and the profile.
        game.controller.pause();
        assertTrue(profiles.hasSaveFile());

        // A fresh ProfileManager reads what is stored: 500000 less the $10 chip's 1000 gives
        // 499000.
        ProfileManager restarted = new ProfileManager(app());
        restarted.setCurrentIndex(0);
        assertEquals("P", restarted.getProfileName());
        assertEquals(499000, restarted.getMoney());
        assertEquals(1, restarted.getWallet().lifetimeStats.hands);

        game.controller.resume();
        // Resuming remakes the surface, and the new scene reloads the saved round.
        game.createSurface();
        assertEquals(1000, game.bet());
        assertEquals(DEALING, game.state());
        assertEquals(cards, game.cards());
    }

    @Test
    public void dealSendsTheDealEventWithTheAnte() throws Exception {
        GameDriver game = new GameDriver(R.id.gotoGameBtn).ready();
        game.tapChip(2);
        game.tapCircle(false);
        game.tapCircle(true);
        game.button(0);
        // The log gives the ante in dollars, $10 from the 1000 placed, and leaves out the lucky-7
        // bet.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("Deal Ante=10")));
    }
}
