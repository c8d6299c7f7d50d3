/*
 * One house banner: its image resource, background color and tap action.
 */
package com.weldavel.ads;

public interface BannerInfo {

    int getImageResource();

    int getBackgroundColor();

    void openStore();
}
