// Stand-in for Google Mobile Ads' request: it only keeps the test device it was built with.
package com.google.android.gms.ads;

public class AdRequest {

    private final String testDevice;

    private AdRequest(String testDevice) {
        this.testDevice = testDevice;
    }

    public static class Builder {

        private String testDevice;

        public Builder addTestDevice(String testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
