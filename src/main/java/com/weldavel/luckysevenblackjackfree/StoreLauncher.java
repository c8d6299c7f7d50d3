/*
 * Opens a store details page for a package by starting an ACTION_VIEW intent. When no activity on
 * the device handles that intent, it opens the developer's web page instead, and when that also
 * fails it only logs a warning. openGame turns a short game name into a package name, and the
 * three listener factories wrap these calls for views: one for a given game, one for this app's
 * own package, and one for the web page. Every method is static and starts its intent from the
 * Activity it is given.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Opens store pages as HouseBanner.openStore does: a market: link, and the developer's web page
 * when nothing on the device handles it.
 */
public final class StoreLauncher {
    private static final String WEBSITE = "http://www.gamestudio.example";

    /**
     * The private constructor keeps the class from being instantiated, since all its members are
     * static.
     */
    private StoreLauncher() {
    }

    /**
     * The store page of the developer's game with the given short name.
     */
    public static void openGame(Activity activity, String game) {
        // For example, the game "freecell" opens the page of the package com.example.freecell.
        openStorePage(activity, "com.example." + game);
    }

    private static void openStorePage(Activity activity, String packageName) {
        // startActivity throws ActivityNotFoundException when nothing can view the store scheme.
        // The catch turns that into the web-page fallback instead of a crash.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anf) {
            openMoreGames(activity);
        }
    }

    /**
     * The developer's web page, which lists its games.
     */
    public static void openMoreGames(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE)));
        } catch (ActivityNotFoundException anf) {
            // Once both intents have failed, nothing is shown to the user and only the log records
            // it.
            Log.w("StoreLauncher", "Could not open " + WEBSITE);
        }
    }

    public static View.OnClickListener tryGameClickListener(final Activity activity, final String game) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGame(activity, game);
            }
        };
    }

    public static View.OnClickListener marketClickListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running app's own package name is used, so the page opened is this app's
                // own.
                openStorePage(activity, activity.getPackageName());
            }
        };
    }

    public static View.OnClickListener websiteClickListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreGames(activity);
            }
        };
    }
}
