/*
 * Hashes a file's contents with SHA-256, streaming it in 8 KB reads so the file is never held
 * whole in memory.
 */
package com.quadavan.android.runacrsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {

    /**
     * Returns the SHA-256 digest of the file's bytes in hex, or null when the file can't be read.
     */
    public static String compute(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // The sign argument 1 keeps the value positive, and %064x pads with leading zeros, so
            // a digest that starts with zero bytes still gives all 64 hex characters.
            return String.format("%064x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
