package com.music.free.player.mp3;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Stands in for the device's audio effects: the Equalizer, whose band levels Robolectric's device
 * can't give. Five bands with their centre frequencies, a level range, and band levels that
 * setBandLevel stores and getBandLevel returns. Registered for every run and test in
 * robolectric.properties.
 */
@Implements(Equalizer.class)
public class StandInEqualizer extends ShadowEqualizer {

    // milliHertz and millibels, as Equalizer gives them
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
    private static final short[] LEVEL_RANGE = {-1500, 1500};

    private final short[] bandLevels = new short[CENTER_FREQUENCIES.length];

    @Implementation
    protected short getNumberOfBands() {
        return (short) CENTER_FREQUENCIES.length;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return LEVEL_RANGE.clone();
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTER_FREQUENCIES[band];
    }

    @Implementation
    protected short getBandLevel(short band) {
        return bandLevels[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        bandLevels[band] = level;
    }
}
