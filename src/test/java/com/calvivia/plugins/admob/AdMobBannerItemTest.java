package com.calvivia.plugins.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import qtnative.NativeSide;

/** Drives the banner as the Qt native side and the Qt activity do. */
@RunWith(RobolectricTestRunner.class)
public class AdMobBannerItemTest {
    private static final long REF = 7;
    private ActivityController<Activity> m_qtActivity;
    private NativeSide.Item m_nativeItem;
    private AdMobBannerItem m_banner;

    @Before
    public void setUp() {
        m_qtActivity = NativeSide.startQtActivity();
        m_nativeItem = NativeSide.item(REF);
        // bannerSize 1 asks for AdSize.BANNER, which is reported here as 320x50.
        m_nativeItem.bannerSize = 1;
        m_nativeItem.adUnitId = "unit";
        m_banner = new AdMobBannerItem(REF);
    }

    private void show() {
        m_banner.setVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The banner that is shown over the Qt activity's content, or null. */
    private AdView shownAdView() {
        ViewGroup content = m_qtActivity.get().findViewById(android.R.id.content);
        AdView shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                assertNull("one banner at most", shown);
                shown = (AdView) content.getChildAt(i);
            }
        }
        return shown;
    }

    @Test
    public void showsRequestedBannerAtStoredPosition() {
        m_nativeItem.testDeviceIds = new String[]{"device"};
        m_nativeItem.childDirectedTreatment = true;
        // A position set before showing is kept and applied once the banner appears.
        m_banner.updateBannerPosition(10, 20);
        show();

        AdView adView = shownAdView();
        assertSame(AdSize.BANNER, adView.getAdSize());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(Arrays.asList("sizeUpdated 320x50", "adReceived"), m_nativeItem.events);
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        // The emulator id comes ahead of the item's own test device ids.
        assertEquals(Arrays.asList("emulator", "device"), configuration.getTestDeviceIds());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());
    }

    @Test
    public void hidingDropsBannerAndShowingRequestsNewAd() {
        // A banner hidden while it loads reports nothing.
        m_banner.setVisible(true);
        m_banner.setVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m_nativeItem.events.isEmpty());

        show();
        AdView first = shownAdView();
        m_banner.setVisible(false);
        // Hiding removes the view at once and reports no event.
        assertNull(shownAdView());

        show();
        // Each show makes a new AdView and loads it again, so the size and the receipt are each
        // reported twice.
        assertNotSame(first, shownAdView());
        assertEquals(Arrays.asList("sizeUpdated 320x50", "adReceived", "sizeUpdated 320x50", "adReceived"), m_nativeItem.events);
    }

    @Test
    public void movesBannerAndReportsItsSize() throws Exception {
        show();
        m_nativeItem.events.clear();
        // On the main thread a move takes effect without idling and reports the size again.
        m_banner.updateBannerPosition(5, 7);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shownAdView().getLayoutParams();
        assertEquals(5, params.leftMargin);
        assertEquals(7, params.topMargin);
        assertEquals(Collections.singletonList("sizeUpdated 320x50"), m_nativeItem.events);

        // From the Qt thread, a move queued behind a hide finds no banner.
        Thread qtThread = new Thread(() -> {
            m_banner.setVisible(false);
            m_banner.updateBannerPosition(1, 2);
        });
        qtThread.start();
        qtThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownAdView());
    }

    @Test
    public void requestsAgainWhenSizeSettingChanged() {
        show();
        // bannerSize 4 asks for LEADERBOARD. Index 2 is the first event after the two from the
        // first show.
        m_nativeItem.bannerSize = 4;
        m_banner.bannerChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(AdSize.LEADERBOARD, shownAdView().getAdSize());
        assertEquals("sizeUpdated 728x90", m_nativeItem.events.get(2));
    }

    @Test
    public void configurationChangeRequestsSmartBannerAgainOnly() {
        show();
        AdView standard = shownAdView();
        // The standard banner keeps its view across an orientation change.
        changeConfiguration();
        assertSame(standard, shownAdView());

        // bannerSize 5 is SMART_BANNER, whose stub width is the screen's width. An orientation
        // change replaces it with a new view of the same size.
        m_nativeItem.bannerSize = 5;
        m_banner.bannerChanged();
        shadowOf(Looper.getMainLooper()).idle();
        AdView smart = shownAdView();
        changeConfiguration();
        assertNotSame(smart, shownAdView());
        assertSame(AdSize.SMART_BANNER, shownAdView().getAdSize());
    }

    private void changeConfiguration() {
        Configuration configuration = new Configuration(m_qtActivity.get().getResources().getConfiguration());
        // Flips the orientation so that the new configuration differs from the current one.
        configuration.orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        m_qtActivity.configurationChange(configuration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedLoadIsRetriedOnce() {
        // The first load uses the empty unit id and fails. The retry finds "unit", which is set
        // before idle runs, so only the success is reported.
        m_nativeItem.adUnitId = "";
        m_banner.setVisible(true);
        m_nativeItem.adUnitId = "unit";
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("sizeUpdated 320x50", "adReceived"), m_nativeItem.events);

        NativeSide.item(8).bannerSize = 1;
        // Item 8 has no unit id, so the load and its retry both fail, and the failure is reported
        // once.
        AdMobBannerItem failing = new AdMobBannerItem(8);
        failing.setVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("adFailedToReceive"), NativeSide.item(8).events);
    }

    @Test
    public void sizeOutsideSettingsRequestsNothing() {
        // bannerSize 6 maps to no size, so no view is added and nothing is reported.
        m_nativeItem.bannerSize = 6;
        show();
        assertNull(shownAdView());
        assertTrue(m_nativeItem.events.isEmpty());
    }

    @Test
    public void reportsOpenedAndClosed() {
        show();
        // The click opens the ad. The activity's pause and resume reach the banner, and the stub
        // AdView reports closed on its next resume.
        shownAdView().performClick();
        m_qtActivity.pause().resume();
        // subList(2, 4) skips the sizeUpdated and adReceived of the show.
        assertEquals(Arrays.asList("adOpened", "adClosed"), m_nativeItem.events.subList(2, 4));
    }

    @Test
    public void destroyedWithQtActivity() {
        show();
        // Destroying the activity removes the banner and clears its native reference. The later
        // show and size change then add nothing to the two events from the first show.
        m_qtActivity.pause().stop().destroy();
        assertNull(shownAdView());

        m_banner.setVisible(true);
        m_banner.bannerChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, m_nativeItem.events.size());
    }
}
