/*
 * Builds the tests' inputs and collects the SDK's outputs. tones makes a seeded signal, and play
 * writes part of it as a WAV and sets it as the microphone source. referenceFingerprints and
 * fingerprints run AudioFingerprinter on that source, and rows with dataFile pack fingerprints
 * into a zip data file. init and recognize call the SDK with a Callbacks and idle the main looper
 * until the expected number of callbacks came.
 */
package com.quadavan.android.runacrsdk;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.quadavan.android.runacrsdk.stubs.WavAudioSource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Signals, WAV files and data files that the tests make, and the SDK's callbacks as an app gets
 * them on the main looper.
 */
class Fixtures {

    static final int RATE = 11025;
    /**
     * One frame is 256 samples, about 0.0232 s at 11025 Hz.
     */
    static final double FRAME_SECONDS = 256.0 / RATE;
    /** Where the excerpt that the microphone hears starts in the reference signal, off the frames. */
    static final int EXCERPT_START = 14000;

    /** Seeded random tones, a new one every tenth of a second, each rising and fading in 0.2 s. */
    static short[] tones(long seed, int seconds) {
        // A fixed seed gives the same tones on every call, so tones(1, 7) played as an excerpt
        // matches the reference fingerprints.
        Random random = new Random(seed);
        short[] pcm = new short[seconds * RATE];
        // Starts a tone every 1102 samples and lets each last 2205, so two or three tones overlap
        // at any sample and sum to at most 24000, inside the short range.
        for (int start = 0; start < pcm.length; start += RATE / 10) {
            double frequency = 200 + 4000 * random.nextDouble();
            for (int i = 0; i < RATE / 5 && start + i < pcm.length; i++) {
                // The envelope sin(π·i·5/RATE) rises from 0 to 1 near i = 1102 and falls back
                // toward 0 by i = 2205.
                pcm[start + i] += (short) (8000 * Math.sin(Math.PI * i * 5 / RATE) * Math.sin(2 * Math.PI * frequency * i / RATE));
            }
        }
        return pcm;
    }

    /** Plays the signal from sample `from` on through the microphone stand-in. */
    static void play(short[] pcm, int from) throws IOException {
        File wav = File.createTempFile("audio", ".wav");
        // The buffer holds 44 header bytes plus 2 bytes a sample: tones(1, 7) played from 14000
        // leaves 63175 samples, 126394 bytes in all.
        ByteBuffer bytes = ByteBuffer.allocate(44 + 2 * (pcm.length - from)).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts the bytes after its own 8. A 16-byte fmt chunk follows for PCM,
        // mono, 11025 Hz, 22050 bytes a second and 2-byte blocks of 16 bits. Then comes the data
        // chunk's size.
        bytes.put("RIFF".getBytes()).putInt(bytes.capacity() - 8).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * (pcm.length - from));
        for (int i = from; i < pcm.length; i++) {
            bytes.putShort(pcm[i]);
        }
        Files.write(wav.toPath(), bytes.array());
        ShadowAudioRecord.setSource(new WavAudioSource(wav));
    }

    /**
     * Cached after the first call, so later calls reuse the same list without playing the
     * reference again.
     */
    private static List<AudioFingerprinter.Fingerprint> reference;

    /**
     * The fingerprints that AudioFingerprinter makes of the whole of tones(1, 7), as the licence
     * holder's database holds them. Needs the engine stand-in opened.
     */
    static List<AudioFingerprinter.Fingerprint> referenceFingerprints() throws IOException, InterruptedException {
        if (reference == null) {
            RecognizeOptions options = RecognizeOptions.create();
            options.mode = RecognizeOptions.Mode.serial;
            options.segmentCount = 7;
            // This replaces the microphone source, so a caller must play its own audio after
            // calling referenceFingerprints.
            play(tones(1, 7), 0);
            reference = fingerprints(options);
        }
        return reference;
    }

    /** The fingerprints that AudioFingerprinter makes of what the microphone plays, in the options' mode. */
    static List<AudioFingerprinter.Fingerprint> fingerprints(RecognizeOptions options) throws InterruptedException {
        AudioFingerprinter fingerprinter = new AudioFingerprinter(options);
        final List<AudioFingerprinter.Fingerprint> made = new ArrayList<>();
        // Either callback releases the latch; the release also makes the fingerprints added on the
        // callback's thread visible to this one.
        final CountDownLatch done = new CountDownLatch(1);
        fingerprinter.setCallback(new AudioFingerprinter.ResultListener() {
            @Override
            public void onFingerprints(ArrayList<AudioFingerprinter.Fingerprint> fingerprints) {
                made.addAll(fingerprints);
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        // Serial mode is started through recordAudio, every other mode through
        // startFingerprinting.
        if (options.mode.equals(RecognizeOptions.Mode.serial)) {
            fingerprinter.recordAudio();
        } else {
            fingerprinter.startFingerprinting();
        }
        // The await result is ignored: after onError, or after 60 s, this returns whatever was
        // collected, possibly nothing.
        done.await(60, TimeUnit.SECONDS);
        return made;
    }

    /** A zip data file with db1.sqlite holding rows {track_id, num1, num2} and cert; null leaves one out. */
    static String dataFile(int[][] rows, String cert) throws IOException {
        File folder = Files.createTempDirectory("data").toFile();
        File zip = new File(folder, "data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (rows != null) {
                // Built in the temp folder beside the zip, then copied into the zip as the entry
                // db1.sqlite.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "db1.sqlite"), null);
                db.execSQL("CREATE TABLE db (track_id INTEGER, num1 INTEGER, num2 INTEGER)");
                db.beginTransaction();
                for (int[] row : rows) {
                    db.execSQL("INSERT INTO db VALUES (?, ?, ?)", new Object[]{row[0], row[1], row[2]});
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                out.putNextEntry(new ZipEntry("db1.sqlite"));
                out.write(Files.readAllBytes(new File(folder, "db1.sqlite").toPath()));
            }
            if (cert != null) {
                out.putNextEntry(new ZipEntry("cert"));
                // The text goes in as UTF-8, matching FileUtils.read; InitTest expects an empty
                // cert to fail init with onFailure 5.
                out.write(cert.getBytes("UTF-8"));
            }
        }
        return zip.getPath();
    }

    /** Rows of one track: each fingerprint at its own time plus shift. */
    static List<int[]> rows(int trackId, List<AudioFingerprinter.Fingerprint> fingerprints, int shift) {
        List<int[]> rows = new ArrayList<>();
        for (AudioFingerprinter.Fingerprint fingerprint : fingerprints) {
            // num1 gets the fingerprint's frame plus shift and num2 its hash; shift 1 puts every
            // hit one frame later, at the next offset.
            rows.add(new int[]{trackId, fingerprint.time + shift, fingerprint.hash});
        }
        return rows;
    }

    /** Callbacks in the order they came, as "onStart", "onFailure 8", "onSuccess 7" and so on. */
    static class Callbacks implements InitListener, RecognizeListener {
        final List<String> events = new ArrayList<>();
        RecognizeResult result;

        @Override
        public void onSuccess() {
            events.add("onSuccess");
        }

        @Override
        public void onSuccess(RecognizeResult result) {
            this.result = result;
            events.add("onSuccess " + result.id);
        }

        @Override
        public void onFailure(int errorCode) {
            events.add("onFailure " + errorCode);
        }

        @Override
        public void onStart() {
            events.add("onStart");
        }

        @Override
        public void onStop() {
            events.add("onStop");
        }

        /** Idles the main looper until `count` callbacks came, or a minute passed. */
        Callbacks await(int count) throws InterruptedException {
            // Stops at count callbacks or at the 60 s deadline, whichever comes first, and returns
            // either way, so callers check the events themselves.
            for (long deadline = System.currentTimeMillis() + 60000; events.size() < count && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(20);
                // Idling runs, on this thread, the callbacks that the SDK posted to the main
                // looper.
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    static Callbacks init(String licenceKey, String dataPath, RecognizeOptions options) throws InterruptedException {
        Callbacks callbacks = new Callbacks();
        QuadaVan.init(RuntimeEnvironment.getApplication(), licenceKey, dataPath, callbacks, options);
        return callbacks.await(1);
    }

    static Callbacks recognize() throws InterruptedException {
        Callbacks callbacks = new Callbacks();
        QuadaVan.recognize(callbacks);
        // Three callbacks: onStart, then onSuccess or onFailure and onStop, in either order.
        return callbacks.await(3);
    }
}
