/*
 * Models the CMS reply to a bundle search. Results holds JSON text, not objects, so each element
 * must be parsed a second time into a ResultsBean.
 */
package org.apache.weex.commons.Bean;

import java.util.List;

/**
 * The CMS reply to a bundle search: {"IsOK": .., "Results": ["<ResultsBean as JSON text>", ..]}.
 */
public class AcetopUpdateBean {
    private boolean IsOK;
    /**
     * Each element is a string of JSON for one ResultsBean.
     */
    private List<String> Results;

    public boolean isIsOK() {
        return IsOK;
    }

    public List<String> getResults() {
        return Results;
    }

    /**
     * One published bundle.
     */
    public static class ResultsBean {
        private String Title;
        private String BundleVersion;
        private String MD5;
        private String BundleUrl;
        /**
         * Kept as a string, not a boolean; callers compare its text.
         */
        private String BundleForce;

        public String getTitle() {
            return Title;
        }

        public String getBundleVersion() {
            return BundleVersion;
        }

        public String getMD5() {
            return MD5;
        }

        public String getBundleUrl() {
            return BundleUrl;
        }

        public String getBundleForce() {
            return BundleForce;
        }
    }
}
