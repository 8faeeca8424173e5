/*
 * Checks recognition with default options across five cases: a refused licence, a hit on a 7 s
 * reference excerpt and a miss on other tones, and scoring between tracks whose hits are split
 * over offsets. It also covers fingerprints made when recording outpaces processing, and recognize
 * before init. Tests open the licence as they need it, build a data file from the reference
 * fingerprints, and play audio before recognize.
 */
package com.quadavan.android.runacrsdk;

import static com.quadavan.android.runacrsdk.Fixtures.EXCERPT_START;
import static com.quadavan.android.runacrsdk.Fixtures.FRAME_SECONDS;
import static com.quadavan.android.runacrsdk.Fixtures.RATE;
import static com.quadavan.android.runacrsdk.Fixtures.dataFile;
import static com.quadavan.android.runacrsdk.Fixtures.fingerprints;
import static com.quadavan.android.runacrsdk.Fixtures.init;
import static com.quadavan.android.runacrsdk.Fixtures.play;
import static com.quadavan.android.runacrsdk.Fixtures.recognize;
import static com.quadavan.android.runacrsdk.Fixtures.referenceFingerprints;
import static com.quadavan.android.runacrsdk.Fixtures.rows;
import static com.quadavan.android.runacrsdk.Fixtures.tones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quadavan.android.runacrsdk.stubs.ShadowEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recognition in the default, parallel mode. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeTest {

    @After
    public void closeLicence() {
        // Closes the licence after each test, so a test that doesn't open it sees the engine
        // refuse.
        ShadowEngine.setLicenceOpenForTest(false);
    }

    @Test
    public void theEngineRefusesTheLicence() throws Exception {
        init("key", dataFile(new int[0][], "cert"), null);
        play(tones(1, 6), 0);
        // The refusal is reported after onStop as onFailure 6, unlike a miss, whose onFailure 8
        // comes before onStop.
        assertEquals(Arrays.asList("onStart", "onStop", "onFailure 6"), recognize().events);
    }

    @Test
    public void recognisesAnExcerptOfATrack() throws Exception {
        ShadowEngine.setLicenceOpenForTest(true);
        init("key", dataFile(rows(7, referenceFingerprints(), 0).toArray(new int[0][]), "cert"), null);

        play(tones(1, 7), EXCERPT_START);
        long started = System.currentTimeMillis();
        Fixtures.Callbacks callbacks = recognize();
        double elapsed = (System.currentTimeMillis() - started) / 1000.0;
        assertEquals(Arrays.asList("onStart", "onSuccess 7", "onStop"), callbacks.events);
        // The absolute offset should be 14000 / 11025 ≈ 1.27 s, within two frames, about 0.046 s.
        assertEquals((double) EXCERPT_START / RATE, callbacks.result.absoluteTimeOffset, 2 * FRAME_SECONDS);
        double recognitionTime = callbacks.result.relativeTimeOffset - callbacks.result.absoluteTimeOffset;
        // In parallel mode the test expects recognition to take at least 5 s and no longer than
        // the measured wall time of recognize.
        assertTrue(recognitionTime >= 5 && recognitionTime <= elapsed);

        // Seed 2 gives other tones, absent from the database, so this recognition ends in a miss.
        play(tones(2, 6), 0);
        assertEquals(Arrays.asList("onStart", "onFailure 8", "onStop"), recognize().events);
    }

    @Test
    public void scoresEachTrackByItsOwnHitsAroundItsBestOffset() throws Exception {
        ShadowEngine.setLicenceOpenForTest(true);
        // The excerpt starts 56 frames in: its fingerprints are the reference's, 56 frames earlier.
        List<AudioFingerprinter.Fingerprint> heard = new ArrayList<>();
        for (AudioFingerprinter.Fingerprint fingerprint : referenceFingerprints()) {
            // Keeps the reference fingerprints from frames 66 to 189, all inside the excerpt that
            // starts at frame 56; the sublists below need at least 105 of them.
            if (fingerprint.time >= 66 && fingerprint.time < 190) {
                heard.add(fingerprint);
            }
        }
        // Track 1: 32 hits at one offset and 28 at the next; track 2: 45 hits at one offset.
        List<int[]> rows = rows(1, heard.subList(0, 32), 0);
        rows.addAll(rows(1, heard.subList(32, 60), 1));
        rows.addAll(rows(2, heard.subList(60, 105), 0));
        init("key", dataFile(rows.toArray(new int[0][]), "cert"), null);

        // 56 × 256 = 14336 samples, so this excerpt starts exactly on a reference frame.
        play(tones(1, 7), 56 * 256);
        assertEquals(Arrays.asList("onStart", "onSuccess 1", "onStop"), recognize().events);

        // Tracks 3 and 4: at most ten hits each at one offset, too few for either.
        rows = rows(3, heard.subList(0, 10), 0);
        rows.addAll(rows(4, heard.subList(10, 20), 0));
        // A second init replaces the database that the next recognition uses.
        init("key", dataFile(rows.toArray(new int[0][]), "cert"), null);

        play(tones(1, 7), 56 * 256);
        assertEquals(Arrays.asList("onStart", "onFailure 8", "onStop"), recognize().events);
    }

    @Test
    public void fingerprintsTheBatchesStillQueuedWhenRecordingEnds() throws Exception {
        ShadowEngine.setLicenceOpenForTest(true);
        // A microphone that hands over each read at once, so that recording ends with several
        // full batches still queued for the spectrogram thread.
        final short[] pcm = tones(1, 7);
        final int[] delivered = {0};
        // This source never sleeps and loops the 7 s of tones, so reads arrive faster than real
        // time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = pcm[delivered[0]++ % pcm.length];
                }
                return sizeInShorts;
            }
        });
        int last = 0;
        for (AudioFingerprinter.Fingerprint fingerprint : fingerprints(RecognizeOptions.create())) {
            last = Math.max(last, fingerprint.time);
        }
        // Only the last, partial batch of 2560 samples, ten frames, is left out.
        assertTrue(last > delivered[0] / 256 - 20);
    }

    @Test
    public void recognizeBeforeASuccessfulInitThrows() throws Exception {
        // Init fails because the file doesn't exist, so recognize throws at once, without the main
        // looper being idled.
        QuadaVan.init(RuntimeEnvironment.getApplication(), "key", "/no/such/file", new Fixtures.Callbacks(), null);
        assertThrows(IllegalArgumentException.class, () -> QuadaVan.recognize(new Fixtures.Callbacks()));
    }
}
