/*
 * Checks recognition under options that are set once for the process: serial mode with 8 segments.
 * One test matches an excerpt against a database made from the reference fingerprints. The other
 * uses a microphone whose recorder can't be opened. Both wait for the three callbacks: onStart, a
 * result and onStop.
 */
package com.quadavan.android.runacrsdk;

import static com.quadavan.android.runacrsdk.Fixtures.EXCERPT_START;
import static com.quadavan.android.runacrsdk.Fixtures.FRAME_SECONDS;
import static com.quadavan.android.runacrsdk.Fixtures.RATE;
import static com.quadavan.android.runacrsdk.Fixtures.dataFile;
import static com.quadavan.android.runacrsdk.Fixtures.init;
import static com.quadavan.android.runacrsdk.Fixtures.play;
import static com.quadavan.android.runacrsdk.Fixtures.recognize;
import static com.quadavan.android.runacrsdk.Fixtures.referenceFingerprints;
import static com.quadavan.android.runacrsdk.Fixtures.rows;
import static com.quadavan.android.runacrsdk.Fixtures.tones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Parcel;

import com.quadavan.android.runacrsdk.stubs.ShadowEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/** Options are fixed at the first init of the process, so this class runs in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class CustomOptionsTest {

    @Test
    public void recognisesInSerialModeForTheGivenSegmentCount() throws Exception {
        // Opened before referenceFingerprints, which fingerprints the reference through the engine
        // and so needs it to answer.
        ShadowEngine.setLicenceOpenForTest(true);
        RecognizeOptions options = RecognizeOptions.create();
        options.mode = RecognizeOptions.Mode.serial;
        options.segmentCount = 8;
        // Stores every reference fingerprint under track 7 at its own frame, with no shift.
        init("key", dataFile(rows(7, referenceFingerprints(), 0).toArray(new int[0][]), "cert"), options);

        // The excerpt starts 14000 samples into 7 s of tones, that is 1.27 s or 54.7 frames of 256
        // in, so it is not aligned to the reference frames.
        play(tones(1, 7), EXCERPT_START);
        Fixtures.Callbacks callbacks = recognize();
        assertEquals(Arrays.asList("onStart", "onSuccess 7", "onStop"), callbacks.events);
        // The tolerance of two frames is 2 × 256 / 11025, about 0.046 s.
        assertEquals((double) EXCERPT_START / RATE, callbacks.result.absoluteTimeOffset, 2 * FRAME_SECONDS);
        // The test expects 8 serial segments to take at least 8 s, so relativeTimeOffset exceeds
        // absoluteTimeOffset by at least that.
        assertTrue(callbacks.result.relativeTimeOffset - callbacks.result.absoluteTimeOffset >= 8);
    }

    @Test
    @Config(shadows = UnavailableMicrophone.class)
    public void hearsNothingWhenTheMicrophoneCannotBeOpened() throws Exception {
        // Closed, so that an engine asked about the empty recording would answer onFailure 6.
        ShadowEngine.setLicenceOpenForTest(false);
        RecognizeOptions options = RecognizeOptions.create();
        options.mode = RecognizeOptions.Mode.serial;
        options.segmentCount = 8;
        init("key", dataFile(new int[0][], "cert"), options);

        // onFailure 8 comes before onStop here, while the engine refusal in RecognizeTest is
        // reported after it.
        assertEquals(Arrays.asList("onStart", "onFailure 8", "onStop"), recognize().events);
    }

    /** A microphone that another app holds: the recorder is left uninitialized. */
    @Implements(AudioRecord.class)
    public static class UnavailableMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A positive minimum buffer size lets the AudioRecord constructor go on to
            // native_setup.
            return 2048;
        }

        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                int format, int bufferSize, int[] session, Parcel attributionSource, long nativeRecorder, int historyMs, int flags) {
            // ERROR from native_setup leaves the AudioRecord in its uninitialized state.
            return AudioRecord.ERROR;
        }
    }
}
