/*
 * Runs commons-math3's FFT on frames of one fixed length: setLogSize must come first, then
 * transform copies re and im to that length, transforms them together and writes the results back
 * over the inputs.
 */
package com.quadavan.android.runacrsdk.fft;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

import java.util.Arrays;

/**
 * An in-place FFT of 2^logSize points, handed on to commons-math3.
 */
public class FftProcessor {

    private int size;

    public void setLogSize(int logSize) {
        this.size = 1 << logSize;
    }

    public void transform(double[] re, double[] im, boolean forward) {
        // copyOf pads with zeros or cuts to size (logSize 8 gives 256), but re and im must still
        // hold at least size values, since the copy back writes that many.
        double[][] data = {Arrays.copyOf(re, size), Arrays.copyOf(im, size)};
        FastFourierTransformer.transformInPlace(data, DftNormalization.STANDARD,
                forward ? TransformType.FORWARD : TransformType.INVERSE);
        System.arraycopy(data[0], 0, re, 0, size);
        System.arraycopy(data[1], 0, im, 0, size);
    }
}
