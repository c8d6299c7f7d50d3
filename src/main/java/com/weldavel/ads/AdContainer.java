/*
 * Hosts a Google Mobile Ads banner and a house-ad view, both inflated from ad_container, and
 * switches to the house view when the network ad fails. Each attach to a window installs a failure
 * listener on the ad view and requests a new ad. setParentActive is passed on to the house view,
 * so its rotation speed follows the hosting activity.
 */
package com.weldavel.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdContainer extends LinearLayout implements ParentActivatable {

    public AdContainer(Context context) {
        super(context);
        setupView(context);
    }

    public AdContainer(Context context, AttributeSet attributes) {
        super(context, attributes);
        setupView(context);
    }

    public AdContainer(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        setupView(context);
    }

    private void showHouseAds() {
        // GONE rather than INVISIBLE, so the failed ad view no longer takes up space in the
        // layout.
        findViewById(R.id.admobAdView).setVisibility(GONE);
        findViewById(R.id.houseAdView).setVisibility(VISIBLE);
    }

    private void setupView(Context context) {
        setBackgroundColor(Color.BLACK);

        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children become direct children of this container,
        // which the findViewById calls in the other methods rely on.
        inflater.inflate(R.layout.ad_container, this, true);
    }

    @Override
    protected void onAttachedToWindow() {
        AdView adView = findViewById(R.id.admobAdView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Request errors fall through, so every failure switches to the house ads
                switch(errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    Log.w("AdContainer", "Failed to load AdMob ad, error code: " + errorCode);

                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                case AdRequest.ERROR_CODE_NO_FILL:
                    Log.w("AdContainer", "No Admob ad available: " + errorCode);
                    showHouseAds();

                // Any other error code leaves the ad view showing.
                default:
                    // no action
                }
            }
        });

        // A default request with no options; the outcome only reaches this class through the
        // listener set above.
        AdRequest req = new AdRequest.Builder().build();
        adView.loadAd(req);
    }

    @Override
    public void setParentActive(boolean active) {
        // The cast throws ClassCastException unless the view with id houseAdView implements
        // ParentActivatable.
        ParentActivatable pa = (ParentActivatable) findViewById(R.id.houseAdView);
        pa.setParentActive(active);
    }
}
