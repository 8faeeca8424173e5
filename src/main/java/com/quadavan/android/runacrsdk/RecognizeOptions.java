package com.quadavan.android.runacrsdk;

/**
 * Class for storing custom options
 */
public class RecognizeOptions {
    /**
     * Recognition mode types enumeration
     */
    public enum Mode{
        serial,
        parallel
    }

    /**
     * Number of segments
     */
    public int segmentCount = 5;

    /**
     * Interface to create RecognizeOptions
     * @return RecognizeOptions instance
     */
    public static RecognizeOptions create(){
        // Returns a fresh instance.
        return new RecognizeOptions();
    }
    /**
     * Default recognition mode
     */
    public Mode mode = Mode.parallel;
}
