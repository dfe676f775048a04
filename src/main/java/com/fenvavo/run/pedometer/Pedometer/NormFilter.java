/*
 * Turns raw accelerometer axes into a magnitude centred on a baseline. Each axis goes through a
 * first-order low-pass filter, the length of the filtered vector is scaled by SensorConfig's
 * gravityInv, and a MovingAverage baseline is subtracted. The filter coefficient depends on the
 * sample rate, which starts at 50 and is estimated once from the first 30 distinct timestamps. A
 * NaN result resets the filter, the rate estimate and the baseline, but getNorm still returns that
 * NaN until the next call to filter.
 */
package com.fenvavo.run.pedometer.Pedometer;

import com.fenvavo.run.pedometer.motion.SensorConfig;

public class NormFilter {

    private int frameRate = 50;
    private long firstTime = 0;
    private int initCount = 0;

    private float samplePeriod;
    private float smoothingRc;
    private float gainFactor;
    private float retainFactor;

    private double norm;

    private MovingAverage window = new MovingAverage();

    private float filteredX = 0;
    private float filteredY = 0;
    private float filteredZ = 0;

    public NormFilter() {
        updateCoefficients();
    }

    /**
     * Sets gainFactor = dt / (dt + RC). At 50 samples per second dt is 0.02 and RC is 0.2, giving
     * a gain of about 0.091, so each new reading contributes about 9% and the previous output
     * about 91%.
     */
    private void updateCoefficients() {
        samplePeriod = 1.0f / frameRate;
        smoothingRc = 0.2f;
        gainFactor = samplePeriod / (samplePeriod + smoothingRc);
        retainFactor = 1.0f - gainFactor;
    }

    /**
     * The first distinct timestamp sets firstTime, the next 28 raise initCount to 29, and the 30th
     * computes the rate from the 29 intervals since firstTime. With millisecond timestamps, 29000
     * / elapsed is samples per second; for example, samples 20 apart give 580 elapsed and a rate
     * of 50. initCount 60 then freezes the estimate, and a timestamp equal to firstTime is
     * ignored.
     */
    private void updateFrameRate(final long time) {
        if(time != firstTime) {
            if(initCount == 0) {
                firstTime = time;
                initCount = 1;
            } else if(initCount == 29) {
                frameRate = (int) (29000 / (time - firstTime));
                updateCoefficients();
                firstTime = time;
                initCount = 60;
            } else if(initCount != 60) {
                ++initCount;
            }
        }
    }

    /**
     * Filters accelerometer samples based on frequency and average.
     * @param time sample timestamp
     * @param x x component
     * @param y y component
     * @param z z component
     */
    public void filter(final long time, final float x, final float y, final float z) {

        updateFrameRate(time);

        filteredX = (gainFactor * x) + (retainFactor * filteredX);
        filteredY = (gainFactor * y) + (retainFactor * filteredY);
        filteredZ = (gainFactor * z) + (retainFactor * filteredZ);

        norm = Math.sqrt( (filteredX*filteredX) + (filteredY*filteredY) + (filteredZ*filteredZ) );
        norm *= SensorConfig.getInstance().gravityInv();

        // The current sample is added before the average is taken, so it is part of the baseline
        // it is compared against.
        window.addData(norm);

        norm -= window.getAverage();

        if(Double.isNaN(norm)) {
            window.reset();
            filteredX = 0;
            filteredY = 0;
            filteredZ = 0;
            frameRate = 50;
            initCount = 0;
            updateCoefficients();
        }
    }

    public float getCurrentX() {
        return filteredX;
    }

    public float getCurrentY() {
        return filteredY;
    }

    public float getCurrentZ() {
        return filteredZ;
    }

    public int getFrameRateEstimate() {
        return frameRate;
    }

    public double getNorm() {
        return norm;
    }

    /**
     * Keeps running sums over the last 50 and the last 500 values in two ring buffers; once a
     * buffer is full, the value in the slot about to be overwritten is subtracted first, so each
     * sum always matches its count.
     */
    public static class MovingAverage {
        private double[] shortBuf = new double[50];
        private double[] longBuf = new double[500];
        private double shortSum;
        private double longSum;
        private int shortIndex;
        private int longIndex;
        private int shortCount;
        private int longCount;

        public void addData(double value) {
            this.shortIndex += 1;
            if (this.shortIndex >= this.shortBuf.length) {
                this.shortIndex = 0;
            }

            if (this.shortCount >= this.shortBuf.length) {
                this.shortSum -= this.shortBuf[this.shortIndex];
            }
            else {
                this.shortCount += 1;
            }
            this.shortSum += value;
            this.shortBuf[this.shortIndex] = value;
            this.longIndex += 1;
            if (this.longIndex >= this.longBuf.length) {
                this.longIndex = 0;
            }

            if (this.longCount >= this.longBuf.length) {
                this.longSum -= this.longBuf[this.longIndex];
            }
            else {
                this.longCount += 1;
            }
            this.longSum += value;
            this.longBuf[this.longIndex] = value;
        }

        public double getAverage() {
            if (this.shortCount != 0) {
                // Takes the larger of the short and long means and never returns less than 0; both
                // counts grow together, so longCount is non-zero whenever shortCount is.
                return Math.max(Math.max(this.shortSum / this.shortCount, this.longSum / this.longCount), 0.0D);
            }
            return 0.0D;
        }

        /**
         * Leaves old values in the arrays, but they are never subtracted, because subtraction
         * starts only after every slot has been rewritten.
         */
        public void reset() {
            this.shortIndex = 0;
            this.shortCount = 0;
            this.shortSum = 0.0D;
            this.longIndex = 0;
            this.longCount = 0;
            this.longSum = 0.0D;
        }
    }


}
