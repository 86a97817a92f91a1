// Stand-in for the ad service's request (an outside SDK that can't be had here); it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Names a test device in the real SDK; the stand-in ignores it. */
        public Builder b(String device) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
