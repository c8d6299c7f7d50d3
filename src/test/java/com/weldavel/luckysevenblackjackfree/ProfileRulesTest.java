/*
 * Checks profile bookkeeping, the private files it is kept in, the stored settings, dollar text
 * and promo banners through the app's shared session objects. Persistence is tested by building a
 * fresh ProfileManager or Settings over the same application, so every read-back goes through what
 * was actually written to storage. Money is held in cents: 500000 is $5000, the balance a new
 * profile starts with.
 */
package com.weldavel.luckysevenblackjackfree;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static com.weldavel.luckysevenblackjackfree.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules beneath the menus: profiles and their files, settings, money text and promo banners.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    @Test
    public void betsAreTakenOnlyWhatIsAffordable() {
        // A new profile starts at 500000 cents, and canAfford allows exactly that amount and
        // refuses one cent more.
        ProfileManager profiles = app().session.profiles;
        profiles.addProfile("Ann");
        assertTrue(profiles.canAfford(500000));
        assertFalse(profiles.canAfford(500001));

        // The two arguments must fit in the balance together, but only the first is taken: 400001
        // + 100000 exceeds 500000 and changes nothing, while 400000 + 100000 fits and leaves
        // 500000 - 400000 = 100000.
        assertFalse(profiles.placeBet(400001, 100000));
        assertEquals(500000, profiles.getMoney());
        assertTrue(profiles.placeBet(400000, 100000));
        assertEquals(100000, profiles.getMoney());

        // addMoney also takes negative amounts: 100000 - 50 = 99950 cents, shown as "$999.50".
        profiles.addMoney(-50);
        assertEquals(99950, profiles.getMoney());
        assertEquals("$999.50", profiles.getMoneyText());
    }

    @Test
    public void profilesAndBalancesAreReadBackByANewManager() {
        // Each addProfile makes the new profile current, so the -1234 lands on Bo (500000 - 1234 =
        // 498766) and the renames land on Cy. The empty name leaves Dee in place, and deleting
        // index 0 removes Ann.
        ProfileManager profiles = app().session.profiles;
        profiles.addProfile("Ann");
        profiles.addProfile("Bo");
        profiles.addMoney(-1234);
        profiles.saveCurrent();
        profiles.addProfile("Cy");
        profiles.renameProfile("Dee");
        profiles.renameProfile("");
        profiles.setCurrentIndex(0);
        profiles.deleteProfile();

        // A new manager loads the two remaining profiles in order, but selects none until
        // setCurrentIndex is called.
        ProfileManager again = new ProfileManager(app());
        assertEquals(2, again.getProfileCount());
        assertFalse(again.hasProfile());
        again.setCurrentIndex(0);
        assertEquals("Bo", again.getProfileName());
        assertEquals(498766, again.getMoney());
        again.setCurrentIndex(1);
        assertEquals("Dee", again.getProfileName());
        assertEquals(500000, again.getMoney());
    }

    @Test
    public void aMissingOrForeignProfilesFileGivesNoProfiles() throws IOException {
        // No profiles file yet gives an empty list.
        assertEquals(0, new ProfileManager(app()).getProfileCount());

        app().session.profiles.addProfile("Ann");
        DataInputStream in = new DataInputStream(app().openFileInput("profiles"));
        // The size is taken before reading, so it covers everything after the leading int, which
        // is 1 for this file.
        byte[] rest = new byte[in.available() - 4];
        assertEquals(1, in.readInt());
        in.readFully(rest);
        in.close();
        // The same file is written back with only its leading int changed to 2, and a new manager
        // then loads no profiles at all.
        DataOutputStream out = new DataOutputStream(app().openFileOutput("profiles", Context.MODE_PRIVATE));
        out.writeInt(2);
        out.write(rest);
        out.close();
        assertEquals(0, new ProfileManager(app()).getProfileCount());

        // A profile whose own file is missing or cut short is left out; the ones after it load.
        app().deleteFile("profiles");
        ProfileManager profiles = new ProfileManager(app());
        // Each profile also gets its own file whose name starts with the profile name and "_".
        // Bo's file is deleted and Cy's is emptied, so only Dee loads, listed as its name, a
        // newline and its dollar balance.
        for (String name : new String[] {"Bo", "Cy", "Dee"}) profiles.addProfile(name);
        app().deleteFile(fileOf("Bo"));
        app().openFileOutput(fileOf("Cy"), Context.MODE_PRIVATE).close();
        SpannableString[] names = new ProfileManager(app()).getProfileNames();
        assertEquals(1, names.length);
        assertEquals("Dee\n$5000", names[0].toString());
    }

    private static String fileOf(String profileName) {
        // Falls back to the bare name when no file matches the prefix.
        for (String file : app().fileList()) if (file.startsWith(profileName + "_")) return file;
        return profileName;
    }

    @Test
    public void settingsKeepTheirDefaultsOrWhatWasWritten() {
        // Defaults for a fresh store: style 0, sound on, fullscreen on, screen not kept on, table
        // colour 1.
        Settings fresh = new Settings(app());
        assertEquals(0, fresh.getCardStyle());
        assertTrue(fresh.isSoundOn());
        assertTrue(fresh.isFullscreen());
        assertFalse(fresh.isKeepScreenOn());
        assertEquals(1, fresh.getTableColor());

        fresh.setCardStyle(77);
        fresh.setSoundOn(false);
        fresh.setFullscreen(false);
        fresh.setKeepScreenOn(true);
        fresh.setTableColor(4);
        // A second instance reads what the first wrote, and the card style 77 comes back as
        // written.
        Settings again = new Settings(app());
        assertEquals(77, again.getCardStyle());
        assertFalse(again.isSoundOn());
        assertFalse(again.isFullscreen());
        assertTrue(again.isKeepScreenOn());
        assertEquals(4, again.getTableColor());
    }

    @Test
    public void dollarsShowCentsOnlyWhenThereAreSome() {
        // Whole dollars drop the cents, and any other amount shows two digits: 1205 gives "$12.05"
        // and 1250 gives "$12.50".
        assertEquals("$12", MoneyFormatter.formatDollars(1200));
        assertEquals("$12.05", MoneyFormatter.formatDollars(1205));
        assertEquals("$12.50", MoneyFormatter.formatDollars(1250));
        assertEquals("$0.99", MoneyFormatter.formatDollars(99));
    }

    @Test
    public void eachPromoBannerOpensTheGameItShows() {
        // Each launchPromo must start one activity, because getNextStartedActivity takes the next
        // started intent in order. Index 1 opens a web page and the others open a market details
        // page for their game.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        int[] images = {R.drawable.banner_jumbo_video_poker, R.drawable.banner_more_games_a,
                R.drawable.banner_upgrade_poker, R.drawable.banner_red_dog,
                R.drawable.banner_poker_solitaire, R.drawable.banner_pickapair,
                R.drawable.banner_doubledownstud, R.drawable.banner_videopokerclassic};
        String[] games = {"jumbovideopokerfree", null, "upgradepokerfree", "reddogfree",
                "pokersolitairefree", "pickapairvideopokerfree", "videodoubledownstudpokerfree",
                "videopokerclassicfree"};
        for (int i = 0; i < images.length; i++) {
            assertEquals(images[i], PromoBanners.getBannerResource(i));
            PromoBanners.launchPromo(menu, i);
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(i == 1 ? "http://www.gamestudio.example"
                    : "market://details?id=com.example." + games[i], intent.getDataString());
        }
        // Index 8, one past the last banner, gives the first banner again.
        assertEquals(images[0], PromoBanners.getBannerResource(8));
    }
}
