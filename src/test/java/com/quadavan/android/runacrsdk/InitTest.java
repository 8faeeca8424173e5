/*
 * Checks init with good and broken inputs. A well-formed data file and key end in a single
 * onSuccess. Each broken input ends in its own error code: 1 for a missing file, 0 for a file that
 * is not a zip, 3 without the database, 4 without cert, and 5 for an empty cert or key.
 */
package com.quadavan.android.runacrsdk;

import static com.quadavan.android.runacrsdk.Fixtures.dataFile;
import static com.quadavan.android.runacrsdk.Fixtures.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private static final int[][] NO_ROWS = new int[0][];

    @After
    public void disableLogging() {
        // Logging is switched on inside a test, so it is turned off again after each one.
        Logger.debugEnabled = false;
    }

    @Test
    public void initialisesWithDataFileAndLicenceKey() throws Exception {
        assertEquals(Collections.singletonList("onSuccess"), init("key", dataFile(NO_ROWS, "cert"), null).events);
        assertTrue(QuadaVanManager.isInitialized());
    }

    @Test
    public void reportsWhatIsWrongWithTheDataFileOrKey() throws Exception {
        // A null data path throws out of init instead of reaching a callback.
        assertThrows(NullPointerException.class, () -> init("key", null, null));
        assertEquals("onFailure 1", init("key", "/no/such/file", null).events.get(0));
        File notZip = File.createTempFile("data", ".zip");
        Files.write(notZip.toPath(), "not a zip".getBytes());
        assertEquals("onFailure 0", init("key", notZip.getPath(), null).events.get(0));
        assertEquals("onFailure 3", init("key", dataFile(null, "cert"), null).events.get(0));
        assertEquals("onFailure 4", init("key", dataFile(NO_ROWS, null), null).events.get(0));
        assertEquals("onFailure 5", init("key", dataFile(NO_ROWS, ""), null).events.get(0));

        // Debug logging makes the failed init write to the QuadaVanLog tag, which the next
        // assertion checks.
        Logger.debugEnabled = true;
        assertEquals("onFailure 5", init("", dataFile(NO_ROWS, "cert"), null).events.get(0));
        assertFalse(ShadowLog.getLogsForTag("QuadaVanLog").isEmpty());
        assertFalse(QuadaVanManager.isInitialized());
    }
}
