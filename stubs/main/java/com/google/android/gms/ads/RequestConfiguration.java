/* Stand-in for the Google Mobile Ads SDK (an ad service no registry here serves): request settings. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final List<String> m_testDeviceIds;
    private final int m_tagForChildDirectedTreatment;

    private RequestConfiguration(List<String> testDeviceIds, int tagForChildDirectedTreatment) {
        m_testDeviceIds = testDeviceIds;
        m_tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    public List<String> getTestDeviceIds() {
        return m_testDeviceIds;
    }

    public int getTagForChildDirectedTreatment() {
        return m_tagForChildDirectedTreatment;
    }

    public static class Builder {
        private List<String> m_testDeviceIds = new ArrayList<>();
        private int m_tagForChildDirectedTreatment = -1; // unspecified

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            m_testDeviceIds = new ArrayList<>(testDeviceIds);
            return this;
        }

        /**
         * Stores any int as given. The Google Mobile Ads SDK keeps only -1, 0 or 1 here and logs
         * other values without storing them.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            m_tagForChildDirectedTreatment = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(m_testDeviceIds, m_tagForChildDirectedTreatment);
        }
    }
}
