/*
 * Unpacks the zip data file flat into one folder and reads unpacked files back whole as UTF-8
 * text.
 */
package com.quadavan.android.runacrsdk.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * Unpacks the zip data file into the folder, made when missing and emptied of an earlier data
     * file's files. Throws when the data file is not a zip archive or an entry can't be written.
     */
    public static void copy(File dataFile, File folder) throws IOException {
        folder.mkdirs();
        // If mkdirs failed and the folder doesn't exist, listFiles returns null and this loop
        // throws NullPointerException; only the folder's top level is cleared.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        // A file that is not a zip makes ZipFile throw ZipException, an IOException; InitTest
        // expects init to report that case as onFailure 0.
        try (ZipFile zip = new ZipFile(dataFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(folder, entry.getName()))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Returns the file's text, read as UTF-8.
     */
    public static String read(File file) throws IOException {
        // The whole file goes into one array sized from its length; readFully throws EOFException
        // if the file is shorter than that when read.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return new String(bytes, "UTF-8");
    }
}
