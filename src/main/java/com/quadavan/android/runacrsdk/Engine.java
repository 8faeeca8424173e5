/*
 * Loads the quadavan native library when the class initializes, and do_process passes its
 * arguments unchanged to the native process method, returning its int matrix.
 */
package com.quadavan.android.runacrsdk;

public class Engine {

    public Engine() {}

    static {
        System.loadLibrary("quadavan");
    }

    private native int[][] process(double[] arr, int nRows, int nColumns, String path, String metaString, String licenceKey);

    public int[][] do_process(double[] arr, int nRows, int nColumns, String path, String metaString, String licenceKey) {
        return process(arr, nRows, nColumns, path, metaString, licenceKey);
    }

}
