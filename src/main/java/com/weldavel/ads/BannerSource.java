/*
 * Hands out the next banner to show each time it is called.
 */
package com.weldavel.ads;

public interface BannerSource {

    BannerInfo nextBanner();
}
