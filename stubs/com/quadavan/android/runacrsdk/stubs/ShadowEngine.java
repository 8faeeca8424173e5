/*
 * Replaces Engine's methods under Robolectric. process keeps a value as a peak when nothing larger
 * lies in the 21-bin by 7-frame window around it, with that window cut at the spectrogram's edges.
 */
package com.quadavan.android.runacrsdk.stubs;

import com.quadavan.android.runacrsdk.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's native engine libquadavan, which can't be had: a Robolectric shadow of
 * Engine that loads no library and picks the spectral peaks itself. The real engine checks the
 * licence; this stand-in can't, so it refuses every licence unless a test has opened it.
 */
@Implements(Engine.class)
public class ShadowEngine {

    private static final int BIN_RADIUS = 10;
    private static final int FRAME_RADIUS = 3;
    private static final double FLOOR = 1e-9;

    private static boolean licenceOpen;

    /**
     * Lets process calls past the licence check until the test closes it again. For tests only.
     */
    public static void setLicenceOpenForTest(boolean open) {
        licenceOpen = open;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Takes the power spectrogram as arr[bin * cols + frame] and returns {1, 1}, then one
     * {frame, bin} row a peak sorted by frame: a peak is above the floor and no smaller than any
     * value within BIN_RADIUS bins and FRAME_RADIUS frames. A refused licence gives {0, 0} alone.
     */
    @Implementation
    protected int[][] process(double[] arr, int rows, int cols, String path, String metaString, String licenceKey) {
        List<int[]> output = new ArrayList<int[]>();
        output.add(licenceOpen ? new int[]{1, 1} : new int[]{0, 0});
        for (int frame = 0; frame < cols && licenceOpen; frame++) {
            for (int bin = 0; bin < rows; bin++) {
                if (isPeak(arr, rows, cols, bin, frame)) {
                    output.add(new int[]{frame, bin});
                }
            }
        }
        return output.toArray(new int[0][]);
    }

    private static boolean isPeak(double[] arr, int rows, int cols, int bin, int frame) {
        double value = arr[bin * cols + frame];
        if (value <= FLOOR) {
            return false;
        }
        for (int b = Math.max(0, bin - BIN_RADIUS); b <= Math.min(rows - 1, bin + BIN_RADIUS); b++) {
            for (int f = Math.max(0, frame - FRAME_RADIUS); f <= Math.min(cols - 1, frame + FRAME_RADIUS); f++) {
                if (arr[b * cols + f] > value) {
                    return false;
                }
            }
        }
        return true;
    }
}
