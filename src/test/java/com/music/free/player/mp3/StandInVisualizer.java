package com.music.free.player.mp3;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the device's audio effects: the Visualizer, which Robolectric's device lacks (it has
 * no capture size range). While enabled it hands the listener a waveform at the capture rate. The
 * stand-in streams are silence, so the waveform is flat: every unsigned 8-bit sample at 128.
 * Registered for every run and test in robolectric.properties.
 */
@Implements(Visualizer.class)
public class StandInVisualizer {

    private static final int[] CAPTURE_SIZE_RANGE = {128, 1024};
    // rates in milliHertz, as Visualizer gives them
    private static final int MAX_CAPTURE_RATE = 20000;
    private static final int SAMPLING_RATE = 44100000;

    @RealObject
    private Visualizer visualizer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int captureSize = CAPTURE_SIZE_RANGE[0];
    private Visualizer.OnDataCaptureListener listener;
    private int rate;
    private boolean waveform;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (waveform) {
                byte[] samples = new byte[captureSize];
                Arrays.fill(samples, (byte) 128);
                listener.onWaveFormDataCapture(visualizer, samples, SAMPLING_RATE);
            }
            handler.postDelayed(this, 1000000L / rate);
        }
    };

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return CAPTURE_SIZE_RANGE.clone();
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return MAX_CAPTURE_RATE;
    }

    @Implementation
    protected int setCaptureSize(int size) {
        captureSize = size;
        return Visualizer.SUCCESS;
    }

    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        this.listener = listener;
        this.rate = rate;
        this.waveform = waveform;
        return Visualizer.SUCCESS;
    }

    @Implementation
    protected int setEnabled(boolean enabled) {
        handler.removeCallbacks(capture);
        if (enabled && listener != null && rate > 0) {
            handler.postDelayed(capture, 1000000L / rate);
        }
        return Visualizer.SUCCESS;
    }

    @Implementation
    protected void release() {
        handler.removeCallbacks(capture);
    }
}
