/*
 * Adapts the ads library's AdListener callbacks to a plain Interface. Each of the six overridden
 * events is forwarded to the stored Interface with its arguments, then to the AdListener base.
 * Because Interface is a Java interface, the bridge's converter can supply it as a proxy built
 * from JavaScript functions.
 */
package com.calvivia.plugins.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdListenerWrapper extends AdListener {
    public interface Interface {
        void onAdFailedToLoad(LoadAdError error);
        void onAdOpened();
        void onAdClosed();
        void onAdLoaded();
        void onAdClicked();
        void onAdImpression();
    }

    private final Interface m_interface;

    /**
     * The Interface is stored as given and called on every event, so it must not be null.
     */
    public AdListenerWrapper(Interface i) {m_interface = i;}

    @Override
    public void onAdClosed() {
        m_interface.onAdClosed();
        super.onAdClosed();
    }
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        m_interface.onAdFailedToLoad(error);
        super.onAdFailedToLoad(error);
    }
    @Override
    public void onAdOpened() {
        m_interface.onAdOpened();
        super.onAdOpened();
    }
    @Override
    public void onAdLoaded() {
        m_interface.onAdLoaded();
        super.onAdLoaded();
    }
    @Override
    public void onAdClicked() {
        m_interface.onAdClicked();
        super.onAdClicked();
    }
    @Override
    public void onAdImpression() {
        m_interface.onAdImpression();
        super.onAdImpression();
    }
}
