/*
 * Cuts a region into equal frames and plays a sequence of frame indexes over them at a fixed tick
 * rate. play or showFrame chooses the sequence, update advances it by elapsed time, and current
 * returns the frame at index.
 */
package com.vallenex.sango.base.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The frames of one sprite sheet, cut row by row, and the sequence currently played over them.
 */
public final class FrameSheet {
	public final TextureRegion[] frames;
	public final int frameWidth;
	public final int frameHeight;
	/** Index into frames of the frame shown now. */
	public int index;
	public boolean looping = true;
	/** Render ticks (1/60 s) each frame stays on screen. */
	private int interval = 1;
	private int[] sequence;
	private int position;
	private float elapsed;

	public FrameSheet(TextureRegion region, int frameWidth, int frameHeight) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// split drops partial frames at the right and bottom edges.
		TextureRegion[][] grid = region.split(frameWidth, frameHeight);
		int rows = grid.length;
		int cols = rows > 0 ? grid[0].length : 0;
		frames = new TextureRegion[rows * cols];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Row-major order: with 4 columns, row 1 column 2 becomes frame 6.
				frames[r * cols + c] = grid[r][c];
			}
		}
		// By default the sequence plays every frame in order.
		sequence = new int[frames.length];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = i;
		}
	}

	public void setInterval(int interval) {
		// Values below 1 are raised to 1.
		this.interval = Math.max(1, interval);
	}

	public void play(int[] frames, boolean loop) {
		// The array is kept, not copied; its values are indexes into frames.
		this.sequence = frames;
		this.looping = loop;
		this.position = 0;
		this.elapsed = 0;
		this.index = frames.length > 0 ? frames[0] : 0;
	}

	/** Stops the animation on one frame. */
	public void showFrame(int frame) {
		play(new int[] { frame }, false);
	}

	public void update(float delta) {
		// With fewer than two entries there is nothing to advance, so index stays where play set
		// it.
		if (sequence.length < 2) {
			return;
		}
		elapsed += delta;
		float step = interval / 60f;
		// Several frames can pass in one update. Interval 5 gives a step of 5/60, about 0.083 s,
		// so a delta of 0.2 s advances two frames and carries about 0.033 s over.
		while (elapsed >= step) {
			elapsed -= step;
			if (position + 1 < sequence.length) {
				position++;
			} else if (looping) {
				// A non-looping sequence stays on its last entry.
				position = 0;
			}
		}
		index = sequence[position];
	}

	public TextureRegion current() {
		return frames[index];
	}

	/** True once a non-looping sequence has reached its last frame. */
	public boolean isFinished() {
		// A single-frame sequence from showFrame counts as finished at once.
		return !looping && position + 1 >= sequence.length;
	}
}
