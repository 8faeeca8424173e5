package com.quadavan.android.runacrsdk;

import android.content.Context;

/**
 * The public interface to interact with QuadaVan
 */
public class QuadaVan {
    /**
     * Method that's used to init QuadaVan SDK with default settings
     * @param context Android Application Context
     * @param licenceKey your licence
     * @param dataPath path to the data file
     * @param listener init result handler
     */
    public static void init(Context context, String licenceKey, String dataPath, InitListener listener){
        // Null options make the manager build defaults: five segments, parallel mode.
        QuadaVan.init(context, licenceKey, dataPath, listener, null);
    }

    /**
     * Method that's used to init QuadaVan SDK with custom settings
     * @param context Android Application Context
     * @param licenceKey your licence
     * @param dataPath path to the data file
     * @param listener init result handler
     * @param options custom options
     */
    public static void init(Context context, String licenceKey, String dataPath, InitListener listener, RecognizeOptions options){
        QuadaVanManager.init(context, licenceKey, dataPath, listener, options);
    }

    /**
     * Method that's used to recognize ambient audio
     * @param listener recognition listener
     */
    public static void recognize(RecognizeListener listener){
        // Throws IllegalArgumentException until initialization has succeeded and the data file
        // still exists. Init finishes on a background thread, so wait for onSuccess.
        QuadaVanManager.getInstance().recognize(listener);
    }
}
