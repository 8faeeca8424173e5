package com.quadavan.android.runacrsdk;

/**
 * The public listener interface used to get the result of QuadaVan instance initialization
 */
public interface InitListener{

    /**
     * Called when QuadaVan instance initialization succeed
     */
    void onSuccess();

    /**
     * Called when QuadaVan instance initialization failed
     * @param errorCode one of QuadaVanError options
     */
    void onFailure(int errorCode);
}
