/*
 * Keeps the last few magnitude samples in a fixed ring and decides whether the sample at a set
 * offset from the newest is the window's maximum or minimum. addNorm overwrites the oldest slot
 * and advances head. centerItem and centerPeakType both find the judged sample as head minus half,
 * so they always refer to the same sample. Neither gives an answer until the ring has filled since
 * construction or the last reset.
 */
package com.fenvavo.run.pedometer.Pedometer;

public class NormWindow {

    private int head;
    private int count;
    private int size;
    private int half;
    private Sample[] items;

    public static class Sample
    {
        public long timestamp;
        public float norm;
    }

    public NormWindow(int windowSize) {
        this.size = windowSize;
        // For size 9, half is 4; because head is the next slot to write, the judged sample has
        // three newer and five older neighbours.
        this.half = (this.size / 2);
        this.items = new Sample[this.size];
        this.head = 0;

        for (int i = 0; i < this.size; i++) {
            this.items[i] = new Sample();
        }
        this.count = 0;
    }

    public void addNorm(float norm, long timestamp) {
        Sample sample = this.items[this.head];
        sample.norm = norm;
        sample.timestamp = timestamp;

        if (this.count < this.size) {
            this.count += 1;
        }
        this.head += 1;
        if (this.head >= this.size) {
            this.head = 0;
        }

    }

    public NormWindow.Sample centerItem() {
        if (!isFull()) {
            return null;
        }
        int i = this.head - this.half;
        if (i < 0) {
            i += this.size;
        }

        return this.items[i];
    }

    public PeakInfo.PeakType centerPeakType() {
        if (isFull()) {
            int i = this.head - this.half;
            if (i < 0) {
                i += this.size;
            }

            float centerItem = this.items[i].norm;
            Integer peakUp = 1;
            Integer peakDown = 1;
            // Ties do not disqualify: UP means no other sample is larger, and DOWN means none is
            // smaller; if all samples are equal, UP is returned because it is checked first.
            for (int j = 0; j < this.size; j++) {

                if (j != i) {
                    Sample sample = this.items[j];

                    if (sample.norm > centerItem) {
                        peakUp = null;
                    } else if (sample.norm < centerItem) {
                        peakDown = null;
                    }
                }

            }

            if (peakUp != null) {
                return PeakInfo.PeakType.UP;
            }
            if (peakDown != null) {
                return PeakInfo.PeakType.DOWN;
            }
        }
        return PeakInfo.PeakType.NONE;
    }

    public boolean isFull() {
        return this.count == this.size;
    }

    /**
     * Only the count is cleared; head and old samples stay, but isFull remains false until size
     * new samples arrive, by which time every slot has been rewritten.
     */
    public void reset() {
        this.count = 0;
    }
}
