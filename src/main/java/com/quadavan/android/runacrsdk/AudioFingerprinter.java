/*
 * Records mono 16-bit audio at 11025 Hz, scales it to doubles, and turns it into integer
 * fingerprints. The samples become Hann-windowed 512-point power spectra at four sample offsets.
 * Each spectrum is handed with the credentials to the engine, which returns peaks; nearby peaks
 * are paired and each pair is packed into one hash. In serial mode recordAudio hashes the whole
 * capture after recording. startFingerprinting instead runs an audio thread that feeds
 * pendingSamples and a spectrogram thread that consumes it in batches, sharing the volatile
 * recording flag and the previousSamples overlap. The ResultListener is called from these worker
 * threads, so it must be set before recording starts.
 */
package com.quadavan.android.runacrsdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.quadavan.android.runacrsdk.fft.FftProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AudioFingerprinter {

    /**
     * A pair of peaks from one offset band: the anchor sits at frame time and the target timeDelta
     * frames later, which pairPeaks keeps between 2 and 62.
     */
    private class PeakPair {
        PeakPair(int t, int anchor, int target, int delta) {
            time = t;
            anchorFreq = anchor;
            targetFreq = target;
            timeDelta = delta;
        }

        int time;
        int anchorFreq;
        int targetFreq;
        int timeDelta;

    }

    private String apiKey;
    private String appId;
    private String appSecret;
    /**
     * The whole normalised capture, cleared at the start of each recording; only the serial path
     * hashes it.
     */
    private ArrayList<Double> samples = new ArrayList<Double>();

    /**
     * settings supplies mode and segmentCount to recordAudio; each fingerprinter owns its own
     * Engine instance.
     */
    public AudioFingerprinter(RecognizeOptions options) {
        this.settings = options;
        this.engine = new Engine();
    }

    /**
     * Passed as they stand to every engine call; they stay null until this is called.
     */
    public void setCredentials(String apiKey, String appId, String appSecret) {
        this.apiKey = apiKey;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    protected RecognizeOptions settings;
    /**
     * Invoked on a worker thread, never on the caller's; a null listener throws a
     * NullPointerException there when results arrive.
     */
    ResultListener callback;
    protected void setCallback(ResultListener callback) {
        this.callback = callback;
    }
    private Engine engine;

    /**
     * One spectrogram peak as read from an engine output row: frame is the window index and bin
     * the frequency row, 0 to 256.
     */
    private class Peak {
        Peak(int f, int b) { frame = f; bin = b; }
        int frame;
        int bin;
    }

    /**
     * Equality needs both time and hash to match, so the HashSet deduplication only drops exact
     * repeats; hashCode hashes the string "time hash" to stay consistent with equals.
     */
    protected static class Fingerprint {
        Fingerprint(int t, int h) { time = t; hash = h; }
        public int hash;
        public int time;

        @Override
        public int hashCode() {
            String input = Integer.toString(time) + " " + Integer.toString(hash);
            return input.hashCode();
        }
        @Override
        public boolean equals(Object object){
            if (this == object)
                return true;
            Fingerprint fp = (Fingerprint)object;
            if(hash == fp.hash && time == fp.time)
                return true;
            else
                return false;
        }
    }

    /**
     * Blocks the calling thread until enough audio is read or a read fails, so it is run from a
     * thread of its own.
     */
    final void recordAudio() {

        // Changes the priority of the current thread only, which is the recording thread when
        // started by either start method.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        final int RECORDER_SAMPLERATE = 11025;
        final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
        final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

        recording = true;

        samples.clear();
        pendingSamples.clear();

        final int bufferSize = 10 * AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);

        if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseRecorder();
            // Nothing can be recorded, so nothing is heard: the serial path reports no
            // fingerprints here, and the spectrogram thread does once the flag is cleared.
            recording = false;
            if (settings.mode.equals(RecognizeOptions.Mode.serial)) callback.onFingerprints(new ArrayList<Fingerprint>());
            return;
        }

        try {
            short data[] = new short[bufferSize];
            audioRecord.startRecording();
            int samplesRead = 0;
            boolean fingerprintProcessed = false;
            // For example, segmentCount 10 asks for 110250 samples, about ten seconds; anything
            // below 4 is raised to 4, giving 44100. The loop stops after the read that crosses the
            // target, so up to one buffer more may be kept.
            int samplesToRecord = Math.max(4, settings.segmentCount) * RECORDER_SAMPLERATE;
            while (!fingerprintProcessed) {
                int amountRead = audioRecord.read(data, 0, bufferSize);
                if (amountRead > 0) {
                    for (int i = 0; i < amountRead; i++) {
                        // Dividing by 32768 maps the 16-bit range -32768..32767 onto [-1, 1).
                        double sample = data[i] * (1.0 / (1 << 15));
                        samples.add(sample);
                        // The spectrogram thread removes from this list at the same time, so every
                        // change goes through its monitor.
                        synchronized (pendingSamples) {
                            pendingSamples.add(sample);
                        }
                    }
                    samplesRead += amountRead;
                    if (samplesRead >= samplesToRecord) break;
                } else break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            releaseRecorder();
        }

        // Clearing the flag lets the spectrogram loop finish once no full batch remains.
        recording = false;

        // Only serial mode reports from here; otherwise the spectrogram thread delivers the
        // result.
        if (settings.mode.equals(RecognizeOptions.Mode.serial)) {
            try {
                ArrayList<Fingerprint> hashes = hashSamples(samples);
                callback.onFingerprints(hashes);
            } catch (EngineException ex) {
                callback.onError();
            }
        }
    }

    private void releaseRecorder() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Runs capture alone, so results reach the listener only when the mode is serial.
     */
    protected void startRecordingThread() {
        Thread recordingThread = new Thread() {
            @Override
            public void run() {
                recordAudio();
            }
        };
        recordingThread.start();
    }

    protected void startFingerprinting() {

        // INIT
        spectrogramBands.clear();
        // One spectrum list for each of the four sample offsets, filled batch by batch.
        for (int i = 0; i < 4; i++) {
            spectrogramBands.add(new ArrayList<Double>());
        }
        samples.clear();
        pendingSamples.clear();
        previousSamples.clear();
        // Set before either thread starts, so the spectrogram loop neither exits before the audio
        // thread has set the flag nor sets it again after the audio thread has cleared it.
        recording = true;

        Thread audioThread = new Thread() {
            @Override
            public void run() {
                recordAudio();
            }
        };

        Thread spectrogramThread = new Thread() {
            @Override
            public void run() {
                // 512 × 5 = 2560 samples, about 0.23 s at 11025 Hz.
                int segmentSampleSize = 512 * chunksPerBatch;

                // The loop ends once recordAudio has cleared the flag and no full batch is left.
                // Samples still pending, fewer than a full batch, are not transformed.
                while(recording || pendingSamples.size() >= segmentSampleSize) {
                    // The lock is held while the batch is copied, removed and transformed, so the
                    // audio thread waits at its add until this finishes.
                    synchronized (pendingSamples) {
                        if (pendingSamples.size() >= segmentSampleSize) {
                            ArrayList<Double> batch = new ArrayList<Double>();
                            for (int i = 0; i < segmentSampleSize; i++) {
                                batch.add(pendingSamples.get(i));
                            }
                            for (int i = 0; i < segmentSampleSize; i++) {
                                pendingSamples.remove(0);
                            }
                            List<List<Double>> batchBands = computeSpectrogram(batch);
                            for (int i = 0; i < 4; i++) {
                                spectrogramBands.get(i).addAll(batchBands.get(i));
                            }
                        }
                    }
                }

                try {
                    // One callback per session, made after all batches have been merged into the
                    // four bands.
                    callback.onFingerprints(hashSpectra(spectrogramBands));
                } catch (EngineException exception) {
                    callback.onError();
                }
            }
        };

        audioThread.start();
        spectrogramThread.start();
    }


    //=============================================================================================
    // SERIAL PATH
    //=============================================================================================

    private ArrayList<Fingerprint> hashSamples(ArrayList<Double> samples) throws EngineException {
        ArrayList<Fingerprint> results = new ArrayList<Fingerprint>();
        // Order of the result is whatever the HashSet yields, not time order.
        Peak[][] peaksPerBand = buildPeakGroups(samples);
        for (int band = 0; band < 4; band++) {
            ArrayList<PeakPair> pairs = pairPeaks(peaksPerBand[band]);
            results.addAll(encodePairs(pairs));
        }
        HashSet<Fingerprint> setWithoutDups = new HashSet<Fingerprint>();
        setWithoutDups.addAll(results);
        results.clear();
        results.addAll(setWithoutDups);
        return results;
    }

    /**
     * Peak groups for four copies of the samples, each shifted by a further quarter of 256 samples.
     */
    private Peak[][] buildPeakGroups(ArrayList<Double> samples) throws EngineException {
        Peak[][] peakGroups = new Peak[4][];
        for (int band = 0; band < 4; band++) {
            // Offsets are 0, 64, 128 and 192; dropping those leading samples moves each band's
            // 256-step window grid by that amount.
            int offset = band * 256 / 4;
            ArrayList<Double> samplesWithOffset = new ArrayList<Double>();
            for (int i = offset; i < samples.size(); i++) {
                samplesWithOffset.add(samples.get(i));
            }
            ArrayList<Peak> peaks = computePeaks(samplesWithOffset);
            peakGroups[band] = new Peak[peaks.size()];
            for (int j = 0; j < peaks.size(); j++) {
                peakGroups[band][j] = peaks.get(j);
            }
        }
        return peakGroups;
    }

    public static String databaseType() { return "sqlite"; }

    private ArrayList<Peak> computePeaks(ArrayList<Double> samples) throws EngineException {
        double[] spectrogram = computeSpectrum(samples);

        // 257 rows are the bins 0..256 of a 512-point transform; columns are the number of
        // windows.
        return runEngine(spectrogram, 257, spectrogram.length / 257);
    }

    /**
     * Transposes frame-major input, where each window's 257 bins are contiguous, so that row j
     * holds bin j across all frames. With 3 columns, bin 5 of frame 2 moves from index 2*257+5 =
     * 519 to 5*3+2 = 17.
     */
    private ArrayList<Peak> runEngine(double[] spectrogram, int nRows, int nColumns) throws EngineException {

        double[] colMajor = new double[nRows * nColumns];
        for (int j = 0; j < nRows; j++) {
            for (int k = 0; k < nColumns; k++) {
                colMajor[j * nColumns + k] = spectrogram[k * nRows + j];
            }
        }

        int[][] engineOutput = engine.do_process(colMajor, nRows, nColumns, apiKey, appId, appSecret);

        // check for error
        if (!((engineOutput[0][0] == 1) && (engineOutput[0][1] == 1))) {
            throw new EngineException();
        }

        ArrayList<Peak> peaks = new ArrayList<>();
        for (int peakNumber = 0; peakNumber < engineOutput.length - 1; peakNumber++) {
            peaks.add(new Peak(engineOutput[peakNumber + 1][0], engineOutput[peakNumber + 1][1]));
        }

        return peaks;
    }

    private double[] computeSpectrum(ArrayList<Double> samples) {

        int samplesCnt = samples.size();
        // Windows of 512 samples advance by 256, a 50% overlap. For 1024 samples that is
        // 1024/256-1 = 3 windows, starting at 0, 256 and 512, and none for fewer than 512, as when
        // the first read fails.
        int numberOfChunks = Math.max(0, (samplesCnt / 256) - 1);
        int numberOfPixels = 257 * numberOfChunks;
        double[] spectrogram = new double[numberOfPixels];

        FftProcessor transformer = new FftProcessor();
        // log2(512) = 9.
        transformer.setLogSize((int) (Math.log(512.0) / Math.log(2.0)));

        for (int chunk = 0; chunk < numberOfChunks; chunk++) {

            double[] chunkReal = new double[512];
            double[] chunkImaginary = new double[512];
            for (int n = 0; n < 512; n++) {
                chunkReal[n] = samples.get(chunk * 512 / 2 + n) * hannWindow(512, n);
                chunkImaginary[n] = 0;
            }

            transformer.transform(chunkReal, chunkImaginary, true);
            double windowSum = hannPowerSum(512);

            // One-sided power spectral density: power divided by the window's squared sum times
            // the sample rate, with every bin except DC (0) and Nyquist (256) doubled to fold in
            // the negative frequencies.
            for (int i = 0; i < 257; i++) {
                if (i == 0 || i == 256) {
                    spectrogram[i + chunk * 257] = (Math.pow(chunkReal[i], 2) +
                            Math.pow(chunkImaginary[i], 2)) / (windowSum * 11025.0);
                } else {
                    spectrogram[i + chunk * 257] = 2 * ((Math.pow(chunkReal[i], 2) +
                            Math.pow(chunkImaginary[i], 2)) / (windowSum * 11025.0));
                }
            }
        }

        return spectrogram;
    }

    /**
     * Same hashing and deduplication as hashSamples, but starting from the per-band spectra built
     * batch by batch.
     */
    private ArrayList<Fingerprint> hashSpectra(List<List<Double>> spectrogram) throws EngineException {
        ArrayList<Fingerprint> results = new ArrayList<Fingerprint>();

        Peak[][] peaksPerBand = buildPeakGroupsFromSpectra(spectrogram);

        for (int band = 0; band < 4; band++) {
            ArrayList<PeakPair> pairs = pairPeaks(peaksPerBand[band]);
            results.addAll(encodePairs(pairs));
        }
        HashSet<Fingerprint> setWithoutDups = new HashSet<Fingerprint>();
        setWithoutDups.addAll(results);
        results.clear();
        results.addAll(setWithoutDups);
        return results;
    }

    private Peak[][] buildPeakGroupsFromSpectra(List<List<Double>> spectra) throws EngineException {
        Peak[][] peakGroups = new Peak[4][];
        for (int band = 0; band < 4; band++) {
            ArrayList<Peak> peaks = peaksFromSpectrum(spectra.get(band));
            peakGroups[band] = new Peak[peaks.size()];
            for (int j = 0; j < peaks.size(); j++) {
                peakGroups[band][j] = peaks.get(j);
            }
        }
        return peakGroups;
    }

    private static class EngineException extends Exception {}

    public static String certificateType() { return "cert"; }

    private ArrayList<Peak> peaksFromSpectrum(List<Double> spectrogram) throws EngineException {
        // The band lists only ever grow by whole 257-value frames, so this division is exact.
        int numberOfChunks = spectrogram.size() / 257;
        return runEngineOnArray(spectrogram.toArray(new Double[spectrogram.size()]), 257, numberOfChunks);
    }

    private ArrayList<Peak> runEngineOnArray(Double[] spectrogram, int nRows, int nColumns) throws EngineException {

        double[] colMajor = new double[nRows * nColumns];
        for (int j = 0; j < nRows; j++) {
            for (int k = 0; k < nColumns; k++) {
                colMajor[j * nColumns + k] = spectrogram[k * nRows + j];
            }
        }

        int[][] engineOutput = engine.do_process(colMajor, nRows, nColumns, apiKey, appId, appSecret);

        // check for error
        if (!((engineOutput[0][0] == 1) && (engineOutput[0][1] == 1))) {
            throw new EngineException();
        }

        ArrayList<Peak> peaks = new ArrayList<Peak>();
        for (int peakNumber = 0; peakNumber < engineOutput.length - 1; peakNumber++) {
            peaks.add(new Peak(engineOutput[peakNumber + 1][0], engineOutput[peakNumber + 1][1]));
        }

        return peaks;
    }


    //=============================================================================================
    // FINGERPRINTING PATH
    //=============================================================================================

    private volatile ArrayList<Double> pendingSamples = new ArrayList<Double>();
    /**
     * Set by startFingerprinting and recordAudio, cleared by recordAudio, and polled by the
     * spectrogram thread.
     */
    private volatile boolean recording;
    private int chunksPerBatch = 5;
    /**
     * The last 512 samples of the previous batch, empty at the start of each session, so that
     * windows can straddle batch boundaries.
     */
    private ArrayList<Double> previousSamples = new ArrayList<Double>();
    private List<List<Double>> spectrogramBands = new ArrayList<List<Double>>();

    //RECORDER
    private AudioRecord audioRecord;

    /**
     * On the first 2560-sample batch, band 0 gets 9 frames (windows at 0..2048) and each other
     * band gets 8, its ninth window needing samples beyond the batch. On later batches the kept
     * 512 samples are put in front, giving 3072. Band 0 runs chunks 1..10, skipping the window at
     * 0 that was the previous batch's last. Each other band runs chunks 0..9 from its offset, the
     * first being the one deferred earlier. So each band continues on an unbroken 256-step grid.
     */
    private List<List<Double>> computeSpectrogram(ArrayList<Double> samples) {

        // 1 when there are no samples kept from the previous batch
        int precedingChunkCount = this.previousSamples.size() == 0 ? 1 : 0;

        // 2560 from the spectrogram thread meets this; the final copy into previousSamples also
        // needs at least 512.
        if ((samples.size() % 512) != 0)
            throw new IllegalArgumentException("Data size has to be multiple to chunkSize. " +
                    "Data size = " + Integer.toString(samples.size()) + ", " +
                    "chunksize = " + Integer.toString(512));

        FftProcessor transformer = new FftProcessor();
        transformer.setLogSize((int) (Math.log(512.0) / Math.log(2.0)));

        List<List<Double>> spectrogramBands = new ArrayList<>();

        for (int band = 0; band < 4; band++) {
            ArrayList<Double> bandSamples = new ArrayList<>();
            // A fresh copy per band, because the inserts and removals below change the list.
            bandSamples.addAll(samples);

            // A null entry is only logged here, with its position; it would still fail when
            // unboxed below.
            for (int i = 0; i < bandSamples.size(); i++) {
                if (bandSamples.get(i) == null) {
                    Logger.log("RunAFP", "null v massive na pos: " + Integer.toString(i));
                }
            }

            List<Double> bandSpectrogram = new ArrayList<Double>();

            // 2560/256 - 1 = 9 windows fit from position 0; every non-zero offset loses one of
            // them.
            int numberOfChunks = bandSamples.size() / 256 - 1;
            if(band != 0) numberOfChunks--;

            double windowSum = hannPowerSum(512);

            int start = 0;
            // Taken only when a batch came before; the two extra chunks cover the 512 prepended
            // samples.
            if(precedingChunkCount == 0) {
                // Inserting at index i keeps previousSamples in order at the front.
                for(int i = 0; i < 512; i++) bandSamples.add(i, previousSamples.get(i));
                start = band == 0 ? 1 : 0;
                numberOfChunks += 2;
            }

            int offset = band * 256 / 4;
            for (int i = 0; i < offset; i++) {
                bandSamples.remove(0);
            }

            for (int chunk = start; chunk < numberOfChunks; chunk++) {

                List<Double> line = new ArrayList<>();

                double[] chunkReal = new double[512];
                double[] chunkImaginary = new double[512];
                for (int n = 0; n < 512; n++) {
                    if(bandSamples.get(chunk * 512 / 2 + n) == null)
                        Logger.log("RunAFP", "bandSamples.get == null " + Integer.toString(n));

                    chunkReal[n] = bandSamples.get(chunk * 512 / 2 + n) * hannWindow(512, n);
                    chunkImaginary[n] = 0;
                }

                transformer.transform(chunkReal, chunkImaginary, true);
                for (int i = 0; i < 257; i++) {
                    if (i == 0 || i == 256) {
                        line.add((Math.pow(chunkReal[i], 2) + Math.pow(chunkImaginary[i], 2)) / (windowSum * 11025.0));
                    } else {
                        line.add(2 * ((Math.pow(chunkReal[i], 2) + Math.pow(chunkImaginary[i], 2)) / (windowSum * 11025.0)));
                    }
                }
                bandSpectrogram.addAll(line);
            }
            spectrogramBands.add(bandSpectrogram);
        }

        // Keeps the last 512 unshifted samples, which is exactly the final band-0 window of this
        // batch.
        previousSamples.clear();
        for (int i = 0; i < 512; i++) {
            previousSamples.add(samples.get(samples.size() - 512 + i));
        }

        return spectrogramBands;
    }

    /**
     * Expects the peaks in ascending frame order: the frame count is taken from the last peak, and
     * an earlier, larger frame would index past the list.
     */
    private ArrayList<PeakPair> pairPeaks(Peak[] peaks) {
        ArrayList<PeakPair> pairs = new ArrayList<>();

        if (peaks.length > 0) {
            int numberOfFrames = peaks[peaks.length - 1].frame + 1;

            ArrayList<ArrayList<Integer>> peaksPerFrame = new ArrayList<>();
            for (int i = 0; i < numberOfFrames; i++) {
                peaksPerFrame.add(new ArrayList<Integer>());
            }
            for (int peakNumber = 0; peakNumber < peaks.length; peakNumber++) {
                peaksPerFrame.get(peaks[peakNumber].frame).add(peaks[peakNumber].bin);
            }

            for (int frameNumber = 0; frameNumber < numberOfFrames; frameNumber++) {
                for (int anchorPeakNumber = 0; anchorPeakNumber < peaksPerFrame.get(frameNumber).size(); anchorPeakNumber++) {
                    int anchorFreq = peaksPerFrame.get(frameNumber).get(anchorPeakNumber);
                    int pairsCount = 0;
                    // Targets are searched from two to 62 frames ahead, stopping at the last
                    // frame; e.g. an anchor at frame 10 looks at frames 12..72.
                    for (int targetFrameNumber = frameNumber + 2; targetFrameNumber < Math.min(numberOfFrames, frameNumber + 63); targetFrameNumber++) {
                        // Checked per target frame; the inner test stops a frame with several
                        // matches from adding more than three pairs in all.
                        if (pairsCount >= 3) {
                            break;
                        }
                        for (int targetPeakNumber = 0; targetPeakNumber < peaksPerFrame.get(targetFrameNumber).size(); targetPeakNumber++) {
                            int targetFreq = peaksPerFrame.get(targetFrameNumber).get(targetPeakNumber);
                            // Bins must be within 30 of the anchor, and pairs fill in frame order,
                            // so the nearest qualifying targets win.
                            if (Math.abs(targetFreq - anchorFreq) < 31 && pairsCount < 3) {
                                pairs.add(new PeakPair(frameNumber, anchorFreq, targetFreq, targetFrameNumber - frameNumber));
                                pairsCount++;
                            }
                        }
                    }
                }
            }
        }
        return pairs;
    }

    private ArrayList<Fingerprint> encodePairs(ArrayList<PeakPair> pairs) {
        ArrayList<Fingerprint> hashes = new ArrayList<Fingerprint>();

        for (int i = 0; i < pairs.size(); i++) {

            PeakPair pair = pairs.get(i);

            // Bits 0-5 hold timeDelta, bits 6-11 the low 6 bits of the bin difference, and bits
            // 12-19 the low 8 bits of the anchor bin. Anchor 100, target 103, delta 5 gives
            // 100<<12 | 3<<6 | 5 = 409797; a difference of -2 is stored as 62.
            int hash = (((pair.targetFreq - pair.anchorFreq) & 0x3F) << 6) | (pair.timeDelta & 0x3F) | (pair.anchorFreq & ((1 << 8) - 1)) << 12;
            hashes.add(new Fingerprint(pair.time, hash));
        }

        return hashes;
    }


    //=============================================================================================
    // HELPERS
    //=============================================================================================

    private double hannPowerSum(int n) {
        double sum = 0;
        for (int k = 0; k < n; k++) {
            sum += Math.pow(hannWindow(n, k), 2);
        }
        return sum;
    }

    /**
     * Symmetric Hann window: 0 at i = 0 and i = n-1, rising to 1 at the centre.
     */
    private double hannWindow(int n, int i) {
        return 0.5 * (1 - Math.cos(2 * Math.PI * i / (n - 1)));
    }

    /**
     * onFingerprints gets the deduplicated list, which can be empty; onError is called when the
     * engine status row is not [1, 1].
     */
    public interface ResultListener {
        void onFingerprints(ArrayList<Fingerprint> fingerprints);

        void onError();
    }
}
