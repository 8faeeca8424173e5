/*
 * Integer error codes handed to init and recognition failure callbacks. No constant uses the value
 * 2, so the codes run 0, 1, then 3 through 8.
 */
package com.quadavan.android.runacrsdk;

public class QuadaVanError {
    public static final int UNKNOWN_ERROR = 0;
    public static final int INVALID_FILE_ERROR = 1;
    public static final int INVALID_DATAFILE_ERROR = 3;
    public static final int INVALID_META_DATA_ERROR = 4;
    public static final int INVALID_LICENCE_ERROR1 = 5;
    public static final int INVALID_LICENCE_ERROR2 = 6;
    public static final int INVALID_FILE_CONTENT_ERROR = 7;
    public static final int CANNOT_RECOGNIZE = 8;
}
