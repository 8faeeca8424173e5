package com.quadavan.android.runacrsdk;

/**
 * Class for storing match result
 */
public class RecognizeResult {
    /**
     * Matched audio track ID
     */
    public int id;
    /**
     * Matched audio track offset
     */
    public double absoluteTimeOffset;
    /**
     * Matched audio track offset plus elapsed recognition time
     */
    public double relativeTimeOffset;
    /**
     * Values are stored as given. Nothing checks that relativeTimeOffset equals absoluteTimeOffset
     * plus the elapsed time.
     */
    public RecognizeResult(int id, double absoluteTimeOffset, double relativeTimeOffset){
        this.id = id;
        this.absoluteTimeOffset = absoluteTimeOffset;
        this.relativeTimeOffset = relativeTimeOffset;
    }
}
