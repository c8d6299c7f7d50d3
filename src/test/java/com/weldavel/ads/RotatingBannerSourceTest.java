/*
 * Checks that RotatingBannerSource hands out house banners in rounds with no repeated package, and
 * that it leaves out the app's own package. rounds draws from nextBanner and collects every
 * package seen across all rounds.
 */
package com.weldavel.ads;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RotatingBannerSourceTest {

    /** The packages of the banners handed out in the given number of rounds of the given size. */
    private static Set<String> rounds(RotatingBannerSource source, int rounds, int size) {
        Set<String> all = new HashSet<String>();
        for (int r = 0; r < rounds; r++) {
            Set<String> round = new HashSet<String>();
            for (int i = 0; i < size; i++) {
                round.add(((HouseBanner) source.nextBanner()).packageName);
            }
            // A round of size draws must give size distinct packages, so no banner repeats within
            // a round.
            assertEquals(size, round.size());
            all.addAll(round);
        }
        return all;
    }

    @Test
    public void eachRoundShowsEveryOtherGameOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // Three rounds of eight give only eight packages in all, so each round shows the same
        // eight games.
        assertEquals(8, rounds(new RotatingBannerSource(app), 3, 8).size());

        // The wrapper reports the freecell package. getApplicationContext returns the wrapper
        // itself, so the source sees the overridden name rather than the underlying app's.
        final Context freecell = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.freecell";
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        Set<String> shown = rounds(new RotatingBannerSource(freecell), 3, 7);
        assertEquals(7, shown.size());
        // The game's own package is left out, which leaves seven others per round.
        assertFalse(shown.contains("com.example.freecell"));
    }
}
