/*
 * Draws a byte waveform as joined line segments across the view's full width, centred vertically.
 * setWaveform stores the array and invalidates, and onDraw turns each pair of neighbouring samples
 * into one segment in a reused float buffer.
 */
package com.music.free.player.mp3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

	private byte[] waveform;
	private float[] lines;
	private Rect bounds = new Rect();
	private Paint paint = new Paint();

	public VisualizerView(Context context) {
		super(context);
		initPaint();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		waveform = null;
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 128, 255));
	}

	public void setWaveform(byte[] waveform) {
		this.waveform = waveform;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (waveform != null) {
			// The buffer only grows: it is reallocated when it has fewer than four floats per
			// sample.
			if (lines == null || lines.length < 4 * waveform.length) {
				lines = new float[4 * waveform.length];
			}
			bounds.set(0, 0, getWidth(), getHeight());
			for (int i = 0; i < waveform.length - 1; i++) {
				lines[4 * i] = bounds.width() * i / (waveform.length - 1);
				// Adding 128 and casting back to byte flips the top bit, so 128 sits at
				// mid-height; with height 200, a sample of -1 gives (byte)127, so 100 +
				// 127*100/128 = 199, and 0 gives -128, so 0.
				lines[4 * i + 1] = bounds.height() / 2
						+ ((byte) (waveform[i] + 128)) * (bounds.height() / 2)
						/ 128;
				lines[4 * i + 2] = bounds.width() * (i + 1)
						/ (waveform.length - 1);
				lines[4 * i + 3] = bounds.height() / 2
						+ ((byte) (waveform[i + 1] + 128))
						* (bounds.height() / 2) / 128;
			}
			// Only this waveform's segments are drawn, not what a longer one left in the buffer.
			canvas.drawLines(lines, 0, Math.max(0, 4 * (waveform.length - 1)), paint);
		}

	}

}
