package com.quadavan.android.runacrsdk;

public class Engine {

    public Engine() {}

    static {
        // The native library must load before any process call, or that call throws
        // UnsatisfiedLinkError.
        System.loadLibrary("quadavan");
    }

    private native int[][] process(double[] arr, int samplingRate, int size, String path, String metaString, String licenceKey);

    public int[][] do_process(double[] arr, int samplingRate, int size, String path, String metaString, String licenceKey) {
        return process(arr, samplingRate, size, path, metaString, licenceKey);
    }

}
