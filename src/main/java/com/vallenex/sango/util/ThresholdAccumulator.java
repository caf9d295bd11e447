/*
 * Sums deltas and latches reached once the total passes 3.0 strictly: three adds of 1.0 total
 * exactly 3.0 and do not trigger it.
 */
package com.vallenex.sango.util;

public final class ThresholdAccumulator {
    private float elapsed = 0.0F;
    private float threshold = 0.0F;
    public boolean reached = false;

    public ThresholdAccumulator() {
        this.threshold = 3.0F;
    }

    public final synchronized void add(float delta) {
        this.elapsed += delta;
        if(this.elapsed > this.threshold) {
            this.reached = true;
        }

    }

}
