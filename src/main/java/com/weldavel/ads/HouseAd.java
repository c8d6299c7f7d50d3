/*
 * Shows one house banner at a time, takes the next one from a RotatingBannerSource, and opens the
 * current banner's store page when the banner area is tapped. The first banner is set while the
 * view is being built. Attaching to a window starts a self-rescheduling task on the view's message
 * queue, and detaching removes it. The parentActive flag is set to true on attach and can be
 * changed by setParentActive. It decides whether a run changes the banner and how long until the
 * next run.
 */
package com.weldavel.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Display an in-app banner advertising other games by the same developer.
 */
public class HouseAd extends LinearLayout implements ParentActivatable {

    private BannerSource bannerSource;
    /**
     * The banner now on screen. The click listener opens this one, and setupView sets it before
     * any click can arrive.
     */
    private BannerInfo currentBanner;
    /**
     * While false, rotation runs still reschedule but keep the current banner. For example, the
     * banner stays and the next check comes 90 seconds later.
     */
    private boolean parentActive;

    /**
     * Reschedules itself on every run, so the rotation keeps going while the view is attached.
     */
    private final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (parentActive) {
                showBanner(bannerSource.nextBanner());
            }
            scheduleRotation();
        }
    };

    public HouseAd(Context context) {
        super(context);
        setupView(context);
    }

    public HouseAd(Context context, AttributeSet attributes) {
        super(context, attributes);
        setupView(context);
    }

    public HouseAd(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        setupView(context);
    }

    private void scheduleRotation() {
        // Rotate every 30 seconds while the parent is active, every 90 seconds otherwise.
        postDelayed(rotateTask, parentActive ? 30000 : 90000);
    }

    private void showBanner(BannerInfo banner) {
        Log.w("HouseAd", "Loading banner for " + banner);
        currentBanner = banner;
        setBackgroundColor(currentBanner.getBackgroundColor());
        ((ImageView)findViewById(R.id.imgHouseAd)).setImageResource(
                currentBanner.getImageResource());
    }

    private void setupView(Context context) {
        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ad_house, this, true);

        bannerSource = new RotatingBannerSource(context);
        showBanner(bannerSource.nextBanner());
    }

    @Override
    protected void onAttachedToWindow() {
        parentActive = true;
        // Because attaching marks the parent active, the first rotation comes 30 seconds after
        // attach.
        scheduleRotation();

        findViewById(R.id.viewBannerArea).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBanner.openStore();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The next attach schedules the rotation again.
        removeCallbacks(rotateTask);
    }

    @Override
    public void setParentActive(boolean active) {
        parentActive = active;
    }
}
