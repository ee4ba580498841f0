/*
 * Stand-in for the Google Mobile Ads SDK (an ad service no registry here serves): a banner view that
 * fetches nothing. loadAd answers on the main looper: loaded when an ad unit id is set, failed when it
 * is empty. A click opens the ad; it is closed when the view is next resumed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener m_listener = new AdListener();
    private String m_adUnitId = "";
    private AdSize m_adSize;
    private boolean m_opened;
    private boolean m_destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return m_adSize;
    }

    public void setAdSize(AdSize adSize) {
        m_adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        final boolean hasAdUnit = m_adUnitId != null && !m_adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m_destroyed)
                return;
            if (hasAdUnit)
                m_listener.onAdLoaded();
            else
                m_listener.onAdFailedToLoad(new LoadAdError(1, "No ad unit id"));
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        m_listener.onAdClicked();
        m_opened = true;
        m_listener.onAdOpened();
        return true;
    }

    public void pause() {}

    public void resume() {
        if (m_opened) {
            m_opened = false;
            m_listener.onAdClosed();
        }
    }

    public void destroy() {
        m_destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_adSize == null)
            setMeasuredDimension(0, 0);
        else
            setMeasuredDimension(m_adSize.getWidthInPixels(getContext()), m_adSize.getHeightInPixels(getContext()));
    }
}
