package com.weldavel.luckysevenblackjackfree;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.time.Duration;

import static com.weldavel.luckysevenblackjackfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: the statistics and rules screens the game opens, and the game screen's ad strip. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensAndAdsTest {
    private ProfileManager profiles;

    @Before
    public void setUp() {
        profiles = app().session.profiles;
        profiles.addProfile("P");
    }

    // Job 15
    @Test
    public void gameMenuShowsSessionAndLifetimeTalliesAndTheRules() throws Exception {
        profiles.getWallet().addWin(false);
        GameDriver game = new GameDriver(R.id.gotoGameBtn).ready();

        shadowOf(game.screen).clickMenuItem(1);
        Intent stats = shadowOf(game.screen).getNextStartedActivity();
        StatisticsScreen statistics = Robolectric.buildActivity(StatisticsScreen.class, stats).setup().get();
        String session = ((TextView) statistics.findViewById(R.id.sessionStatsLbl)).getText().toString();
        String lifetime = ((TextView) statistics.findViewById(R.id.lifetimeStatsLbl)).getText().toString();
        assertTrue(session, session.contains("\nWins: 0\n") && session.contains("\nPeak bankroll: $5000"));
        assertTrue(lifetime, lifetime.contains("\nWins: 1\n") && lifetime.contains("\nPeak bankroll: $5000"));

        shadowOf(game.screen).clickMenuItem(2);
        Intent rules = shadowOf(game.screen).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(RulesScreen.class, rules).setup().get().isFinishing());
        profiles.setCurrentIndex(-1);
        assertTrue(Robolectric.buildActivity(RulesScreen.class, rules).setup().get().isFinishing());
    }

    // Job 16
    @Test
    public void adStripFallsBackToHouseAdsThatOpenTheirPageAndRotateOnlyWhileActive() {
        ActivityController<GameScreen> controller = GameDriver.open(R.id.gotoGameBtn);
        GameScreen screen = controller.get();
        assertEquals(View.GONE, screen.findViewById(R.id.admobAdView).getVisibility());
        HouseAd house = screen.findViewById(R.id.houseAdView);
        assertEquals(View.VISIBLE, house.getVisibility());
        HouseBanner shown = field(house, "currentBanner");
        ImageView image = house.findViewById(R.id.imgHouseAd);
        assertEquals(shown.getImageResource(), shadowOf(image.getDrawable()).getCreatedFromResId());
        house.findViewById(R.id.viewBannerArea).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=" + shown.packageName, page.getDataString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Object next = field(house, "currentBanner");
        assertNotSame(shown, next);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertSame(next, field(house, "currentBanner"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertNotSame(next, field(house, "currentBanner"));
    }
}
