/*
 * Shows one banner ad, sized and configured by native code, as a view laid over the Qt activity's
 * content. Showing with no view calls requestAd, which replaces any old view with a new AdView and
 * starts loading. The view is attached and positioned only once a load succeeds. Load outcomes,
 * opens, closes and the measured size go back to native code through the native callbacks. Hiding
 * or destroying tears the view down completely, so each show loads a new ad.
 */
package com.calvivia.plugins.admob;

import android.content.res.Configuration;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvivia.plugins.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdMobBannerItem extends AdMobItem {

    /**
     * Codes returned by getBannerSize; getAdSize maps each to a library AdSize, and any other code
     * yields no size.
     */
    private static final int Standard320x50 = 1;
    private static final int MediumRect300x250 = 2;
    private static final int Large468x60 = 3;
    private static final int LeaderBoard728x90 = 4;
    private static final int Smart = 5;

    private AdView m_adView;
    /**
     * Size of the current view's request, compared by identity against getAdSize to detect a size
     * change.
     */
    private AdSize m_lastAdSize;
    /**
     * Last requested position in pixels, kept even without a view so a later successful load can
     * apply it.
     */
    private int m_x;
    private int m_y;
    /**
     * One-shot retry after a failed load, set in the constructor and cleared on the first failure,
     * so the item retries at most once over its life.
     */
    private boolean retry;

    public AdMobBannerItem(long nativeRef) {
        super(nativeRef);

        // Initialization is started by each new item; completion only logs each adapter's status.
        MobileAds.initialize(Utils.getQtActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                log("MobileAds initialization complete: " + initializationStatus.getAdapterStatusMap());
            }
        });
        retry = true;
    }

    @Override
    public void onPluginResume() {
        if (m_adView != null)
            m_adView.resume();
    }

    @Override
    public void onPluginPause() {
        if (m_adView != null)
            m_adView.pause();
    }

    @Override
    public void onPluginDestroy() {
        super.onPluginDestroy();

        // Teardown is posted to the UI thread, and m_adView is cleared there so later runnables
        // see no view.
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_adView != null) {
                    FrameLayout parentLayout = (FrameLayout) m_adView.getParent();
                    m_adView.pause();
                    m_adView.destroy();
                    if (parentLayout != null)
                        parentLayout.removeView(m_adView);

                    m_adView = null;
                }
            }
        });
    }

    @Override
    public void onPluginConfigurationChanged(Configuration newConfig) {
        log("Configuration changed, reload banner");
        // Only a smart banner depends on the screen size; clearing m_lastAdSize makes
        // bannerChanged see a difference and request again.
        if (m_adView != null && m_lastAdSize == AdSize.SMART_BANNER) {
            log("Really reload!");
            m_lastAdSize = null;
            bannerChanged();
        }
    }

    public void setVisible(final boolean visible) {
        if (m_nativeRef == 0)
            return;

        Utils.getQtActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked because the handle may have become 0 between posting and running.
                if (m_nativeRef == 0)
                    return;

                // requestAd sets m_adView at once, so the branch below then resumes the new, still
                // loading view.
                if (m_adView == null && visible) {
                    requestAd();
                }

                if (m_adView != null) {
                    if (visible) {
                        m_adView.resume();
                    } else {
                        // Hiding destroys the view rather than just detaching it; the next show
                        // requests a fresh ad.
                        m_adView.pause();
                        m_adView.destroy();
                        if (m_adView.getParent() != null)
                            ((ViewGroup) (m_adView.getParent())).removeView(m_adView);

                        m_adView = null;
                    }
                }
            }
        });
    }

    public void bannerChanged() {
        log("bannerChanged() called");
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is requested while no view exists; the new size is then picked up by the
                // next show.
                if (m_adView != null && m_lastAdSize != getAdSize())
                    requestAd();
            }
        });
    }

    public void updateBannerPosition(final int x, final int y) {
        // Stored before the view check so the values survive until onAdLoaded attaches the view.
        m_x = x;
        m_y = y;

        if (m_adView == null)
            return;

        Utils.getQtActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A hide or a failed load may have dropped the view since this was queued.
                if (m_adView == null)
                    return;

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_adView.getLayoutParams();
                // A view has no layout params until it is attached, so positioning waits for
                // onAdLoaded.
                if (layoutParams == null)
                    return;

                // Position is expressed as margins from the top-left corner of the content frame.
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                m_adView.setLayoutParams(layoutParams);
                m_adView.invalidate();
                m_adView.forceLayout();

                Display display = Utils.getQtActivity().getWindowManager().getDefaultDisplay();

                m_adView.measure(display.getWidth(), display.getHeight());
                sizeUpdated(m_nativeRef, m_adView.getMeasuredWidth(), m_adView.getMeasuredHeight());
            }
        });
    }

    private void requestAd() {
        if (m_nativeRef == 0)
            return;

        // An unknown size code leaves any existing view untouched and loads nothing, but
        // m_lastAdSize still becomes null.
        m_lastAdSize = getAdSize();

        if (m_lastAdSize == null)
            return;

        // Any previous view is paused, destroyed and detached before being replaced, so at most
        // one banner exists.
        if (m_adView != null) {
            FrameLayout parentLayout = (FrameLayout) m_adView.getParent();
            m_adView.pause();
            m_adView.destroy();
            if (parentLayout != null)
                parentLayout.removeView(m_adView);

            m_adView = null;
        }

        m_adView = new AdView(Utils.getQtActivity());
        m_adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("Ad loaded");
                // Attach only while the view is not yet in a layout, so a later load on an
                // attached banner does not add it twice; positioning needs the layout params this
                // creates.
                if (m_adView != null && m_adView.getParent() == null) {
                    Utils.getQtActivity().addContentView(m_adView,
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    updateBannerPosition(m_x, m_y);
                }

                adReceived(m_nativeRef);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // The first failure makes one more attempt with a fresh view. Later failures are
                // reported, and the view is destroyed, detached and dropped.
                if (retry){
                    retry = false;
                    requestAd();
                }
                else{
                    log("Ad failed: " + error);
                    adFailedToReceive(m_nativeRef);
                    if (m_adView != null) {
                        m_adView.destroy();
                        if (m_adView.getParent() != null)
                            ((ViewGroup) (m_adView.getParent())).removeView(m_adView);
                    }

                    m_adView = null;
                }
            }

            @Override
            public void onAdOpened() {
                adOpened(m_nativeRef);
            }

            @Override
            public void onAdClosed() {
                adClosed(m_nativeRef);
            }
        });
        // Ad unit id and size are set before loadAd; the size comes from m_lastAdSize so later
        // comparisons match this request.
        m_adView.setAdUnitId(getAdUnitId(m_nativeRef));
        m_adView.setAdSize(m_lastAdSize);

        AdRequest.Builder adRequest = new AdRequest.Builder();
        List<String> testDevices = new ArrayList<>();
        testDevices.add(AdRequest.DEVICE_ID_EMULATOR);
        // The emulator is always a test device, along with any ids native code supplies.
        testDevices.addAll(Arrays.asList(getTestDeviceIds(m_nativeRef)));

        boolean tagForChildDirectedTreatment = isChildDirectedTreatment(m_nativeRef);
        log("Tag for child directed treatment: " + tagForChildDirectedTreatment);
        log("Designed for families: " + isDesignedForFamilies(m_nativeRef));

        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices)
                .setTagForChildDirectedTreatment(tagForChildDirectedTreatment? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                .build();

        // The configuration is global to the ads library and is set before loadAd so this request
        // uses the current child-directed flag.
        MobileAds.setRequestConfiguration(requestConfiguration);

        m_adView.loadAd(adRequest.build());

    }

    private AdSize getAdSize() {
        // Each call asks native code afresh, so the result follows the current banner size
        // setting.
        switch (getBannerSize(m_nativeRef)) {
            case Standard320x50:
                return AdSize.BANNER;
            case MediumRect300x250:
                return AdSize.MEDIUM_RECTANGLE;
            case Large468x60:
                return AdSize.FULL_BANNER;
            case LeaderBoard728x90:
                return AdSize.LEADERBOARD;
            case Smart:
                return AdSize.SMART_BANNER;
        }
        return null;
    }

    public static native int getBannerSize(long nativeRef);

    public static native void adReceived(long nativeRef);

    public static native void adFailedToReceive(long nativeRef);

    public static native void adOpened(long nativeRef);

    public static native void adClosed(long nativeRef);

    public static native void adLeftApplication(long nativeRef);

    public static native void sizeUpdated(long nativeRef, int width, int height);
}
