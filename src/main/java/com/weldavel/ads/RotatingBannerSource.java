/*
 * Builds the house banners for the listed games, leaving out any whose package equals the running
 * app's, and hands them out in shuffled rounds. A round shuffles the whole list, queues every
 * banner and serves one per call until the queue is empty. So no banner repeats within a round,
 * though the last of one round can be the first of the next.
 */
package com.weldavel.ads;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class RotatingBannerSource implements BannerSource {

    /**
     * Filtered once in the constructor, then reshuffled in place at the start of each round.
     */
    private final ArrayList<BannerInfo> banners;
    /**
     * Banners left in the current round. It starts empty, so the first call starts a round.
     */
    private Queue<BannerInfo> queue = new LinkedList<BannerInfo>();

    private final Random random = new Random();

    RotatingBannerSource(Context context) {
        final HouseBanner[] hb = {
            new HouseBanner(context, R.drawable.banner_spider,
                    "com.example.spidersolitairefree", Color.rgb(123,0,0)),
            new HouseBanner(context, R.drawable.banner_pick_a_pair,
                    "com.example.pickapairvideopokerfree", Color.rgb(1,1,4)),
            new HouseBanner(context, R.drawable.banner_jumbo,
                    "com.example.jumbovideopokerfree", Color.rgb(9,9,9)),
            new HouseBanner(context, R.drawable.banner_bj_plus,
                    "com.example.blackjackplusthreefree", Color.rgb(0,9,60)),
            new HouseBanner(context, R.drawable.banner_freecell,
                    "com.example.freecell", Color.rgb(0,0,0)),
            new HouseBanner(context, R.drawable.banner_poker_solitaire,
                    "com.example.pokersolitairefree", Color.rgb(34,0,85)),
            new HouseBanner(context, R.drawable.banner_vegas,
                    "com.example.vegassolitairefree", Color.rgb(170,0,136)),
            new HouseBanner(context, R.drawable.banner_video_poker_classic,
                    "com.example.videopokerclassicfree", Color.rgb(5,4,19)),
        };

        // The installed app's own package name, compared with each banner's package below.
        String pkg = context.getApplicationContext().getPackageName();

        // Leave out the banner for the running app itself
        banners = new ArrayList<BannerInfo>(hb.length);
        for(HouseBanner banner : hb) {
            if (!pkg.equals(banner.packageName)) {
                banners.add(banner);
            }
        }
    }

    @Override
    public BannerInfo nextBanner() {
        // Show every banner once in a shuffled order before reshuffling
        if (queue.isEmpty()) {
            Collections.shuffle(banners, random);
            queue.addAll(banners);
        }
        // With n banners kept, calls one to n empty a round, and call n+1 reshuffles and refills
        // the queue.
        return queue.remove();
    }
}
