package com.quadavan.android.runacrsdk;

/**
 * The public listener interface used to get the result of QuadaVan recognition
 */
public interface RecognizeListener {
    /**
     * Called when recognition started
     */
    void onStart();
    /**
     * Called when recognition stopped
     */
    void onStop();
    /**
     * Called when recognition succeed
     */
    void onSuccess(RecognizeResult result);
    /**
     * Called when recognition failed
     * @param errorCode one of QuadaVanError options
     */
    void onFailure(int errorCode);
}
