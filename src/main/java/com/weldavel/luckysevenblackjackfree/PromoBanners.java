/*
 * Picks a cross-promotion banner, maps its index to a drawable and opens a store page for it when
 * it is tapped. Indices run 0–7, and the same index must be passed to all three methods: 1 opens a
 * more-games page, and every other index opens one game listing by its store identifier.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;

import java.util.Random;

public class PromoBanners {

    public static int randomBannerIndex(){
        Random rand = new Random();
        // Index 0 gets this 10% plus an eighth of the rest, about 21.25% overall; each of 1–7 gets
        // about 11.25%.
        if(rand.nextInt(100)<10){//10%
            return 0;//jumbo
        } else {
            return rand.nextInt(8);//rest evenly distributed
        }
    }

    public static int getBannerResource(int ndx){
        // Index 0 and any index outside 1–7 fall back to this banner.
        int ret=R.drawable.banner_jumbo_video_poker;
        switch(ndx){
            case 1:
                ret=R.drawable.banner_more_games_a;
                break;
            case 2:
                ret=R.drawable.banner_upgrade_poker;
                break;
            case 3:
                ret=R.drawable.banner_red_dog;
                break;
            case 4:
                ret=R.drawable.banner_poker_solitaire;
                break;
            case 5:
                ret=R.drawable.banner_pickapair;
                break;
            case 6:
                ret=R.drawable.banner_doubledownstud;
                break;
            case 7:
                ret=R.drawable.banner_videopokerclassic;
                break;
        }
        return ret;
    }


    public static void launchPromo(Activity activity, int bannerIndex){
        if(bannerIndex==1){
            StoreLauncher.openMoreGames(activity);
        } else {
            // Index 0 and any unmatched index open this listing.
            String target = "jumbovideopokerfree";
            switch (bannerIndex) {
                case 2:
                    target = "upgradepokerfree";
                    break;
                case 3:
                    target = "reddogfree";
                    break;
                case 4:
                    target = "pokersolitairefree";
                    break;
                case 5:
                    target = "pickapairvideopokerfree";
                    break;
                case 6:
                    target = "videodoubledownstudpokerfree";
                    break;
                case 7:
                    target = "videopokerclassicfree";
                    break;
            }

            StoreLauncher.openGame(activity, target);
        }
    }

}
