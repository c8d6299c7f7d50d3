/*
 * Checks the statistics and rules screens started from the game screen's menu, and the house-ad
 * strip shown at the bottom of the game screen. The first test plays four rounds through
 * GameDriver with stacked cards, opens the started activities from their intents and reads their
 * labels. The second drives the main looper's clock to watch the house banner rotate, pause with
 * the activity and resume with it. It counts "HouseAd" log lines to see how many rotations ran
 * after the view was detached and attached again.
 */
package com.weldavel.luckysevenblackjackfree;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldavel.ads.HouseAd;
import com.weldavel.ads.HouseBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static com.weldavel.luckysevenblackjackfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The statistics and rules screens the game opens, and the game screen's ad strip. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensAndAdsTest {
    private ProfileManager profiles;

    @Before
    public void setUp() {
        profiles = app().session.profiles;
        profiles.addProfile("P");
    }

    @Test
    public void gameMenuShowsSessionAndLifetimeTalliesAndTheRules() throws Exception {
        // The test places one chip on the circle before the first round; the four stacked rounds
        // then play with that stake.
        GameDriver game = new GameDriver(R.id.gotoGameBtn).ready();
        game.tapChip(1);
        game.tapCircle(false);
        playStanding(game, 10, 10, 13, 7); // 20 against 17: won
        playStanding(game, 10, 10, 7, 9); // 17 against 19: lost
        playStanding(game, 10, 10, 8, 9); // 18 against 19: lost
        playStanding(game, 10, 10, 8, 8); // 18 against 18: pushed

        shadowOf(game.screen).clickMenuItem(1);
        Intent stats = shadowOf(game.screen).getNextStartedActivity();
        StatisticsScreen statistics = Robolectric.buildActivity(StatisticsScreen.class, stats).setup().get();
        String session = ((TextView) statistics.findViewById(R.id.sessionStatsLbl)).getText().toString();
        String lifetime = ((TextView) statistics.findViewById(R.id.lifetimeStatsLbl)).getText().toString();
        // A fresh profile has played only these four hands, so session and lifetime tallies share
        // the same text: one win, two losses and one push.
        String played = "\nHands: 4\nWins: 1\nLosses: 2\nPushes: 1\n";
        assertTrue(session, session.startsWith("This session" + played));
        assertTrue(lifetime, lifetime.startsWith("Lifetime" + played));

        shadowOf(game.screen).clickMenuItem(2);
        Intent rules = shadowOf(game.screen).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(RulesScreen.class, rules).setup().get().isFinishing());
        // With no current profile, the same intent makes RulesScreen finish as soon as it is set
        // up.
        profiles.setCurrentIndex(-1);
        assertTrue(Robolectric.buildActivity(RulesScreen.class, rules).setup().get().isFinishing());
    }

    /** Deals the given cards from the shoe, stands at the player's turn and waits for the next round. */
    private static void playStanding(GameDriver game, int... cards) throws Exception {
        game.stack(cards);
        game.button(0);
        game.playRound(false);
        // Waiting for the betting state keeps the next stack() from landing in a round that is
        // still settling.
        game.until(() -> game.state() == GameDriver.BETTING, "the next round");
    }

    @Test
    public void adStripFallsBackToHouseAdsThatOpenTheirPageAndRotateOnlyWhileActive() {
        ActivityController<GameScreen> controller = GameDriver.open(R.id.gotoGameBtn);
        GameScreen screen = controller.get();
        // The view R.id.admobAdView stays hidden here, and the house ad takes its place.
        assertEquals(View.GONE, screen.findViewById(R.id.admobAdView).getVisibility());
        HouseAd house = screen.findViewById(R.id.houseAdView);
        assertEquals(View.VISIBLE, house.getVisibility());
        HouseBanner shown = field(house, "currentBanner");
        ImageView image = house.findViewById(R.id.imgHouseAd);
        // The banner image must be the resource of the banner the view records as current.
        assertEquals(shown.getImageResource(), shadowOf(image.getDrawable()).getCreatedFromResId());
        house.findViewById(R.id.viewBannerArea).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The click opens the store page of the shown banner's package.
        assertEquals("market://details?id=" + shown.packageName, page.getDataString());

        // Thirty simulated seconds are enough for one rotation to a different banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Object next = field(house, "currentBanner");
        assertNotSame(shown, next);
        controller.pause();
        // While paused, even 180 seconds leave the banner unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertSame(next, field(house, "currentBanner"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertNotSame(next, field(house, "currentBanner"));

        // Taken off the window and put back, it keeps a single rotation going.
        ViewGroup strip = (ViewGroup) house.getParent();
        strip.removeView(house);
        strip.addView(house);
        // The test counts log lines under the "HouseAd" tag, one per banner change; exactly one
        // more after 30 seconds means reattaching did not start a second timer.
        int shownBefore = ShadowLog.getLogsForTag("HouseAd").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(shownBefore + 1, ShadowLog.getLogsForTag("HouseAd").size());
    }
}
