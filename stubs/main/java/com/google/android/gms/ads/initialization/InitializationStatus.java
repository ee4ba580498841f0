/* Stand-in for the Google Mobile Ads SDK (an ad service no registry here serves): the state of its adapters. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, Object> m_adapterStatusMap;

    public InitializationStatus(Map<String, Object> adapterStatusMap) {
        m_adapterStatusMap = adapterStatusMap;
    }

    public Map<String, Object> getAdapterStatusMap() {
        return m_adapterStatusMap;
    }
}
