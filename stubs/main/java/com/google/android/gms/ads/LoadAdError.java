/* Stand-in for the Google Mobile Ads SDK (an ad service no registry here serves): why a load failed. */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int m_code;
    private final String m_message;

    public LoadAdError(int code, String message) {
        m_code = code;
        m_message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError " + m_code + ": " + m_message;
    }
}
