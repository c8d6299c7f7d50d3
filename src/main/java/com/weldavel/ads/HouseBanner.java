/*
 * Holds one house banner's image, background color and target package, and opens that package's
 * store listing on tap. openStore first tries a store details intent. If no activity handles it,
 * it tries a fixed web page, and it logs the package if neither starts.
 */
package com.weldavel.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class HouseBanner implements BannerInfo {

    /**
     * Public so that RotatingBannerSource can compare it with the running app's package. It is
     * also what toString returns for the log line in HouseAd.
     */
    public final String packageName;

    private final Context context;
    private final int bannerRes;
    private final int backgroundColor;

    HouseBanner(Context context, int bannerRes, String packageName, int color) {
        this.context = context;
        this.bannerRes = bannerRes;
        this.packageName = packageName;
        this.backgroundColor = color;
    }

    @Override
    public int getImageResource() {
        return bannerRes;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void openStore() {
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anf) {
            // Without a market app, fall back to the developer's web page.
            try {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.gamestudio.example")));
            } catch (ActivityNotFoundException anf2) {
                // Both launches failed, so the tap has no visible effect.
                Log.w("HouseAddPlayApp", "Could not launch " + packageName);
            }
        }
    }

    @Override
    public String toString() {
        return packageName;
    }
}
